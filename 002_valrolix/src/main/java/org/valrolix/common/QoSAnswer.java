/*
 * Answer to a QoS request for a session: a session identifier, source and destination IPs, and a
 * list of DataStream entries, one per stream. toString prints the header followed by each stream
 * on its own line.
 */
package org.valrolix.common;

import java.util.Iterator;
import java.util.List;

public class QoSAnswer
{

    private String sessionId;

    private String sourceIP;
    
    private String destinationIP;

    /**
     * Starts null and holds DataStream elements; toString casts every element to that type.
     */
    private List dataStreamList;

    public List getDataStreamList()
    {
        return dataStreamList;
    }

    public void setDataStreamList(List dataStreamList)
    {
        this.dataStreamList = dataStreamList;
    }

    public String getDestinationIP()
    {
        return destinationIP;
    }

    public void setDestinationIP(String destinationIP)
    {
        this.destinationIP = destinationIP;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public String getSourceIP()
    {
        return sourceIP;
    }

    public void setSourceIP(String sourceIP)
    {
        this.sourceIP = sourceIP;
    }

    public String toString()
    {
        String qosAnswer = "[QoSAnswer: sessionId=" + this.sessionId + ", sourceIP=" + this.sourceIP 
            + ", destinationIP=" + this.destinationIP;
        // Each stream follows on a new line; DataStream.toString begins with a space, which
        // indents it one level.
        qosAnswer = qosAnswer + ", dataStreamList:";

        if (this.dataStreamList != null)
        {
            Iterator dataStreamIt = this.dataStreamList.iterator();
            while (dataStreamIt.hasNext())
            {
                DataStream dataStream = (DataStream) dataStreamIt.next();
                qosAnswer = qosAnswer + "\n" + dataStream;
            }
        }
        else
        {
            // Concatenating null appends the four letters directly after the colon, with no space,
            // giving "dataStreamList:null]".
            qosAnswer = qosAnswer + null;
        }
        qosAnswer = qosAnswer + "]";

        return qosAnswer;
    }

}
