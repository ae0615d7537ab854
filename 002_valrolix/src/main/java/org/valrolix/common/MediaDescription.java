/*
 * Describes one media line of a connection: type, transport protocol, ports, a reservation
 * direction, per-direction strengths and an ordered list of codecs. The string constants name
 * values for the free-text fields. clone copies the codec list entry by entry, and each Codec
 * clone copies its own QoS list, so a cloned description gets its own lists two levels down.
 */
package org.valrolix.common;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

public class MediaDescription implements Cloneable, Serializable
{

    /**
     * Plain string values, not an enum; any comparison must use equals. SEND_RECEIVE is the
     * literal "sendrcv", not a join of SEND and RECEIVE.
     */
    public static final String SEND = "send";

    public static final String RECEIVE = "recv";

    public static final String SEND_RECEIVE = "sendrcv";

    public static final String NONE = "none";
    
    /**
     * Further plain string values; the setters do not check any field against these constants.
     */
    public static final String MANDATORY = "mandatory";
    
    public static final String OPTIONAL = "optional";
    
    public static final String FAILURE = "failure";
    
    private String mediaType;
    
    private String transportProtocol;
    
    private int sourcePort;

    private int destinationPort;
    
    /**
     * Free text, so an unset direction is null rather than NONE.
     */
    private String reservationDirection;
    
    private String sendStrength;
    
    private String recvStrength;

    /**
     * Starts empty so that addCodec, clone and toString work on a new instance; addCodec appends,
     * keeping insertion order.
     */
    private LinkedList codecList = new LinkedList();    

    public void addCodec(Codec codec)
    {
        this.codecList.addLast(codec);
    }

    public LinkedList getCodecList()
    {
        return this.codecList;
    }

    public void setCodecList(LinkedList codecList)
    {
        this.codecList = codecList;
    }

    public String getMediaType()
    {
        return this.mediaType;
    }

    public void setMediaType(String mediaType)
    {
        this.mediaType = mediaType;
    }
    
    public String getRecvStrength()
    {
        return recvStrength;
    }

    public void setRecvStrength(String recvStrength)
    {
        this.recvStrength = recvStrength;
    }
    
    public String getReservationDirection()
    {
        return reservationDirection;
    }

    public void setReservationDirection(String reservationDirection)
    {
        this.reservationDirection = reservationDirection;
    }
    
    public String getSendStrength()
    {
        return sendStrength;
    }

    public void setSendStrength(String sendStrength)
    {
        this.sendStrength = sendStrength;
    }

    public int getDestinationPort()
    {
        return destinationPort;
    }

    public void setDestinationPort(int destinationPort)
    {
        this.destinationPort = destinationPort;
    }
    
    public int getSourcePort()
    {
        return sourcePort;
    }

    public void setSourcePort(int sourcePort)
    {
        this.sourcePort = sourcePort;
    }
    
    public String getTransportProtocol()
    {
        return transportProtocol;
    }

    public void setTransportProtocol(String transportProtocol)
    {
        this.transportProtocol = transportProtocol;
    }
    
    public Object clone()
    {
        try
        {
            // super.clone copies the ports and strings; only the codec list has to be rebuilt so
            // that it is not shared.
            MediaDescription m = (MediaDescription) super.clone();

            LinkedList l = new LinkedList();
            Iterator i = codecList.iterator();
            while (i.hasNext())
            {
                Codec c = (Codec) i.next();
                // Every element must be a Codec; its clone in turn copies that codec's QoS list.
                l.add(c.clone());
            }
            m.setCodecList(l);

            return m;
        }
        catch (CloneNotSupportedException e)
        {
            throw new RuntimeException(e);
        }
    }

    public String toString()
    {
        String md = "[MediaDescription: mediaType=" + this.mediaType
            + ", sourcePort=" + this.sourcePort + ", destinationPort="
            + this.destinationPort + ", transportProtocol="
            + this.transportProtocol + ", sendStrength=" + this.sendStrength
            + ", recvStrength=" + this.recvStrength + ", reservationDirection="
            + this.reservationDirection + ", codecList:";

        // A null list, possible after setCodecList(null), prints as "codecList: null".
        if (this.codecList != null)
        {
            Iterator codecIt = this.codecList.iterator();
            while (codecIt.hasNext())
            {
                Codec codec = (Codec) codecIt.next();
                // Codec.toString starts with two spaces, so each codec appears indented under its
                // media line.
                md = md + "\n" + codec;
            }
        }
        else
        {
            md = md + " null";
        }
        md = md + "]";
        return md;
    }

}
