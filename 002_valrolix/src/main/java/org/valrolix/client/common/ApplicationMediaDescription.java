/*
 * Holds a media type, a listening port and a list of codecs as a mutable bean. toString renders
 * all three as one string, with each codec on its own line.
 */
package org.valrolix.client.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.valrolix.common.Codec;

public class ApplicationMediaDescription
{

    private String mediaType;

    private int listeningPort;

    /**
     * Starts empty so that toString can iterate before any setCodecList call. The setter stores
     * the caller's list object itself rather than a copy.
     */
    private List codecList = new ArrayList();

    public int getListeningPort()
    {
        return listeningPort;
    }

    public void setListeningPort(int listeningPort)
    {
        this.listeningPort = listeningPort;
    }

    public String getMediaType()
    {
        return mediaType;
    }

    public void setMediaType(String mediaType)
    {
        this.mediaType = mediaType;
    }

    public List getCodecList()
    {
        return codecList;
    }

    public void setCodecList(List codecList)
    {
        this.codecList = codecList;
    }

    public String toString()
    {
        String appMedia = "[ApplicationMediaDescription: mediaType="
            + this.mediaType + ", listeningPort=" + this.listeningPort + ", codecList:";
        
        Iterator codecIt = this.codecList.iterator();
        while (codecIt.hasNext())
        {
            // Every element must be a Codec; any other element type fails this cast with a
            // ClassCastException.
            Codec codec = (Codec) codecIt.next();
            appMedia = appMedia + "\n" + codec;
        }
        appMedia = appMedia + "]";
        return appMedia;
    }

}
