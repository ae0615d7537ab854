/*
 * Describes one connection: source and destination IPs, an optional SessionUserQoS request and an
 * ordered list of MediaDescription entries. clone copies down through the media list, and each
 * media entry clones its own codec list in turn. toString nests the media output under the
 * connection header, one media entry per line.
 */
package org.valrolix.common;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

public class ConnectionCharacteristics implements Cloneable,
    Serializable
{

    private String sourceIP;

    private String destinationIP;

    private SessionUserQoS userQosRequest;

    /**
     * Holds MediaDescription elements in insertion order; clone and toString cast every element to
     * that type.
     */
    private LinkedList mediaList;

    /**
     * Creates an empty list so that addMedia and clone work immediately on a new instance.
     */
    public ConnectionCharacteristics()
    {
        mediaList = new LinkedList();
    }

    /**
     * Leaves destinationIP null and stores the given list object itself as the media list, with no
     * copy.
     */
    public ConnectionCharacteristics(String srcIP, SessionUserQoS userRequest,
        LinkedList list)
    {
        this.sourceIP = srcIP;
        this.userQosRequest = userRequest;
        this.mediaList = list;
    }

    /**
     * Appends at the tail, so media keep the order in which they were added.
     */
    public void addMedia(MediaDescription newMedia)
    {
        this.mediaList.addLast(newMedia);
    }

    public SessionUserQoS getUserQosRequest()
    {
        return userQosRequest;
    }

    public void setUserQosRequest(SessionUserQoS userQosRequest)
    {
        this.userQosRequest = userQosRequest;
    }

    public LinkedList getMediaList()
    {
        return this.mediaList;
    }

    public void setMediaList(LinkedList mediaList)
    {
        this.mediaList = mediaList;
    }

    public String getSourceIP()
    {
        return sourceIP;
    }

    public void setSourceIP(String sourceIP)
    {
        this.sourceIP = sourceIP;
    }

    public String getDestinationIP()
    {
        return destinationIP;
    }

    public void setDestinationIP(String destinationIP)
    {
        this.destinationIP = destinationIP;
    }

    public Object clone()
    {
        try
        {
            ConnectionCharacteristics c = (ConnectionCharacteristics) super.clone();

            // The request is cloned only when present; a null request stays null in the copy.
            if (this.userQosRequest != null)
                c.setUserQosRequest((SessionUserQoS) this.userQosRequest.clone());

            // Builds a fresh list of cloned media so that adding to or removing from the copy's
            // list leaves the original's list unchanged.
            LinkedList l = new LinkedList();
            Iterator i = mediaList.iterator();
            while (i.hasNext())
            {
                MediaDescription m = (MediaDescription) i.next();
                l.add(m.clone());
            }
            c.setMediaList(l);

            return c;
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot arise because the class implements Cloneable; it is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public String toString()
    {
        String cc = "[ConnectionCharacteristics: sourceIP=" + this.sourceIP
            + ", destinationIP=" + this.destinationIP + ", userQosRequest="
            + this.userQosRequest + ", mediaList:";

        // A null list prints as "mediaList: null" instead of being iterated.
        if (this.mediaList != null)
        {
            Iterator mediaIt = this.mediaList.iterator();
            while (mediaIt.hasNext())
            {
                MediaDescription media = (MediaDescription) mediaIt.next();
                // Each media entry starts on its own line; its codecs follow on further lines
                // indented by Codec.toString.
                cc = cc + "\n" + media.toString();
            }
        }
        else
        {
            cc = cc + " null";
        }
        cc = cc + "]";
        return cc;
    }

}
