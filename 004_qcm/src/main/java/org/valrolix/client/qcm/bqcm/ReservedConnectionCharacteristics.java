/*
 * Records one reserved connection so that it can be released later: the session id, the source and
 * destination IPs, the requested user QoS and an ordered list of ReservedMediaDescription entries.
 * Media are appended one at a time through addMedia, or the whole list is swapped through
 * setMediaList. clone gives a copy whose QoS object and media entries are cloned, not shared, so
 * changing the copy leaves this object untouched.
 */
package org.valrolix.client.qcm.bqcm;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

import org.valrolix.common.SessionUserQoS;

/*
 * ReservedConnectionCharacteristics 
 * Internal class representing a connection that has been made
 * (or is in the process of making), to be able to release the connection
 */
public class ReservedConnectionCharacteristics implements Cloneable,Serializable {
    private static final long serialVersionUID = -8579928142473376785L;
    private String sessionId; 
    private String sourceIP;
    private String destinationIP;
    private SessionUserQoS userQosRequest;
    private LinkedList mediaList;
    
    /**
     * Starts with an empty media list so addMedia can be called at once; the IP fields, session id
     * and QoS stay null until set.
     */
    public ReservedConnectionCharacteristics(){
    	this.mediaList = new LinkedList();
    }
    
    /**
     * Keeps the given list itself, not a copy, so later changes the caller makes to it show up
     * here; destinationIP and sessionId stay null.
     */
    public ReservedConnectionCharacteristics(String sourceIP, SessionUserQoS userQosRequest, LinkedList mediaList) {
        this.sourceIP = sourceIP;
        this.userQosRequest = userQosRequest;
        this.mediaList = mediaList;
    }

    /**
     * Appends, so entries keep the order in which they were added.
     */
    public void addMedia(ReservedMediaDescription media){
        this.mediaList.addLast(media);
    }
    public SessionUserQoS getUserQosRequest() {
        return userQosRequest;
    }

    public void setUserQosRequest(SessionUserQoS userQosRequest) {
        this.userQosRequest = userQosRequest;
    }

    /**
     * Returns the live list, so changes made through it alter this object.
     */
    public LinkedList getMediaList() {
        return this.mediaList;
    }

    public void setMediaList(LinkedList mediaList) {
        this.mediaList = mediaList;
    }

    public String getSourceIP() {
        return sourceIP;
    }

    public void setSourceIP(String sourceIP) {
        this.sourceIP = sourceIP;
    }

    public String getDestinationIP() {
        return destinationIP;
    }

    public void setDestinationIP(String destinationIP) {
        this.destinationIP = destinationIP;
    }
    /**
     * super.clone copies the fields shallowly; the QoS request and each media entry are then
     * replaced by clones, while the string fields stay shared since strings cannot change.
     */
    public Object clone(){
        try {
            ReservedConnectionCharacteristics c = 
                (ReservedConnectionCharacteristics)super.clone();
            c.setUserQosRequest((SessionUserQoS)userQosRequest.clone());
            LinkedList l = new LinkedList();
            Iterator i=mediaList.iterator();
            while (i.hasNext()){
                ReservedMediaDescription m = (ReservedMediaDescription)i.next();
                l.add(m.clone());
            }
            
            c.setMediaList(l);
            return c;
        } catch (CloneNotSupportedException e) {
            // Not expected because the class implements Cloneable; it is wrapped unchecked so
            // clone needs no throws clause.
            throw new RuntimeException(e);
        }
        
    }
	/**
	 * @return Returns the sessionId.
	 */
	public String getSessionId() {
		return sessionId;
	}
	/**
	 * @param sessionId The sessionId to set.
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	/**
	 * Each media entry follows on its own line: two entries give the header, two lines from
	 * ReservedMediaDescription.toString, then a closing bracket.
	 */
	public String toString() {
    	String cc = "[ReservedConnectionCharacteristics: sessionId=" + sessionId + ", sourceIP="
    	    + sourceIP + ", destinationIP=" + destinationIP + ", userQosRequest=" + userQosRequest
    	    + ", mediaList:";
        Iterator mediaIt = mediaList.iterator();
        while (mediaIt.hasNext()){
           ReservedMediaDescription media = 
                (ReservedMediaDescription)mediaIt.next();
           cc = cc + "\n" + media.toString();
           
        }  
        return cc + "]";
    }
}
