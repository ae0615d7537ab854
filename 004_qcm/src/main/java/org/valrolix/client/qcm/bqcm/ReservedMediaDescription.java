/*
 * Describes one reserved media flow so that its reservation can be released later: media type,
 * transport protocol, source and destination ports, send and receive flow ids, direction, strength
 * for each direction and an ordered codec list. String constants give the values meant for the
 * direction and strength fields, plus a failure marker. The fields themselves take any string.
 * clone copies the scalar fields and builds a new list of cloned codecs. toString prints the
 * fields followed by one codec per line.
 */
package org.valrolix.client.qcm.bqcm;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

import org.valrolix.common.Codec;

/*
 * ReservedMediaDescription
 * Internal class representing the characteristics of a media that has been reserved
 * (or is in the process of being reserved) to allow the release of the reservation 
 */
public class ReservedMediaDescription implements Cloneable,Serializable {
    private static final long serialVersionUID = 8239910475789599299L;
    /**
    * Resource proxy direction
    */
    public final static String SEND="send";
    /**
     * The value for both directions at once is the string "sendrcv", matching the list in the
     * reservationDirection comment.
     */
    public final static String RECEIVE="recv";
    public final static String SEND_RECEIVE="sendrcv";

    /**
    * Reservation strength
    */
    public final static String NONE = "none";
    /**
     * Values meant for sendStrength and recvStrength, which are set separately for each direction.
     */
    public final static String MANDATORY = "mandatory";
    public final static String OPTIONAL = "optional";
    
    /**
     * Reservation result
     */
    public final static String FAILURE = "failure";
    
    /**
     * One flow id per direction; each is set on its own, and setting one leaves the other as it
     * was.
     */
    private String sendFlowId;
    private String recvFlowId;
    private String mediaType;
    private String transportProtocol;
    /**
     * Both ports stay 0 until their setters are called.
     */
    private int sourcePort;
    private int destinationPort;
    /**
     * reservation direction:
     * - "recv": reservation for receiving traffic
     * - "send": reservation for sending traffic
     * - "sendrcv": reservation for receiving and sending traffic
     */
    private String reservationDirection;
    private String sendStrength;
	private String recvStrength;
    /**
     * Starts empty so addCodec works on a fresh instance; clone gives each copy its own list
     * rather than sharing this one.
     */
    private LinkedList codecList = new LinkedList();
    
    /**
     * Appends, keeping codecs in the order they were added.
     */
    public void addCodec(Codec codec){
        codecList.addLast(codec);
    }
    
    /**
     * Returns the live list, not a copy, so changes made through it change this description.
     */
    public LinkedList getCodecList() {
		return codecList;
	}
	/**
	 * Replaces the list reference, so the caller's list is then shared with this object.
	 */
	public void setCodecList(LinkedList codecList) {
		this.codecList = codecList;
	}
	public String getMediaType() {
        return mediaType;
    }
    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }
    public String getRecvStrength() {
        return recvStrength;
    }
    public void setRecvStrength(String recvStrength) {
        this.recvStrength = recvStrength;
    }
    public String getReservationDirection() {
        return reservationDirection;
    }
    public void setReservationDirection(String reservationDirection) {
        this.reservationDirection = reservationDirection;
    }
    public String getSendStrength() {
        return sendStrength;
    }
    public void setSendStrength(String sendStrength) {
        this.sendStrength = sendStrength;
    }
    public int getDestinationPort() {
        return destinationPort;
    }
    public void setDestinationPort(int destinationPort) {
        this.destinationPort = destinationPort;
    }
    public int getSourcePort() {
        return sourcePort;
    }
    public void setSourcePort(int sourcePort) {
        this.sourcePort = sourcePort;
    }
    public String getTransportProtocol() {
        return transportProtocol;
    }
    public void setTransportProtocol(String transportProtocol) {
        this.transportProtocol = transportProtocol;
    }

    /**
     * super.clone copies the ints and string references; the codec list is then rebuilt with a
     * clone of each Codec, so adding to or changing codecs in the copy leaves this instance
     * unchanged.
     */
    public Object clone(){
        try {
            ReservedMediaDescription m =
                (ReservedMediaDescription)super.clone();
            LinkedList l = new LinkedList();
            Iterator i=codecList.iterator();
            while (i.hasNext()){
                Codec c = (Codec)i.next();
                l.add(c.clone());
            }
            
            m.setCodecList(l);
            return m;
        } catch (CloneNotSupportedException e) {
            // Not expected because the class implements Cloneable; it is wrapped so clone throws
            // no checked exception.
            throw new RuntimeException(e);
        }
        
    }

	/**
	 * @return Returns the sendFlowId.
	 */
	public String getSendFlowId() {
		return sendFlowId;
	}
	/**
	 * @param flowId The sendFlowId to set.
	 */
	public void setSendFlowId(String flowId) {
		sendFlowId = flowId;
	}
	/**
	 * @return Returns the recvFlowId.
	 */
	public String getRecvFlowId() {
		return recvFlowId;
	}
	/**
	 * @param recvFlowId The recvFlowId to set.
	 */
	public void setRecvFlowId(String recvFlowId) {
		this.recvFlowId = recvFlowId;
	}
	/**
	 * Starts with a space, so inside ReservedConnectionCharacteristics.toString each entry line
	 * begins with " [ReservedMediaDescription". With codecs A and B the text ends
	 * "codecList:\nA\nB]", and with no codecs it ends "codecList:]".
	 */
	public String toString(){
    	String md = " [ReservedMediaDescription: mediaType=" + mediaType + ", sendFlowId="
    	    + sendFlowId + ", recvFlowId=" + recvFlowId + ", sourcePort=" + sourcePort
    	    + ", destinationPort=" + destinationPort + ", transportProtocol=" + transportProtocol
    	    + ", sendStrength=" + sendStrength + ", recvStrength=" + recvStrength
    	    + ", reservationDirection=" + reservationDirection + ", codecList:";
        Iterator codecIt = codecList.iterator();
        while (codecIt.hasNext()){
           Codec codec = (Codec)codecIt.next();
           // Each codec goes on its own line; a null entry prints "null".
           md = md + "\n" + codec;
        }
        return md + "]";
    }
}
