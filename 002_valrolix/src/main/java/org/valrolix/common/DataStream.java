/*
 * Describes one data stream of a session: separate send and receive flow identifiers, source and
 * destination ports, a transport protocol, per-direction strength strings and a list of
 * QosCharacteristics. Unlike the other description types, it is neither Cloneable nor
 * Serializable. Its only logic is toString, which tolerates a null QoS list.
 */
package org.valrolix.common;

import java.util.Iterator;
import java.util.List;

public class DataStream
{

    /**
     * The send and receive directions each keep their own flow identifier; the two setters are
     * independent and either one may stay null.
     */
    private String sendFlowId;
    
    private String recvFlowId;

    private int sourcePort;

    private int destinationPort;

    private String transportProtocol;

    /**
     * Strength is kept per direction as free text; no value is checked.
     */
    private String sendStrength;
    
    private String recvStrength;

    /**
     * Starts null, unlike the lists in Codec and MediaDescription, so callers must set it before
     * reading it; toString alone handles the null case. The field and accessor name keep the
     * spelling qosCharacteritics.
     */
    private List qosCharacteritics;

    public int getDestinationPort()
    {
        return destinationPort;
    }

    public void setDestinationPort(int destinationPort)
    {
        this.destinationPort = destinationPort;
    }

    public String getSendFlowId()
    {
        return sendFlowId;
    }

    public void setSendFlowId(String flowId)
    {
        this.sendFlowId = flowId;
    }

    public List getQosCharacteritics()
    {
        return qosCharacteritics;
    }

    public void setQosCharacteritics(List qosCharacteritics)
    {
        this.qosCharacteritics = qosCharacteritics;
    }
    
    public String getRecvStrength()
    {
        return recvStrength;
    }

    public void setRecvStrength(String recvStrength)
    {
        this.recvStrength = recvStrength;
    }

    public String getSendStrength()
    {
        return sendStrength;
    }

    public void setSendStrength(String sendStrength)
    {
        this.sendStrength = sendStrength;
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

    public String getRecvFlowId()
    {
        return recvFlowId;
    }

    public void setRecvFlowId(String recvFlowId)
    {
        this.recvFlowId = recvFlowId;
    }
    
    public String toString()
    {
        // Opens with a leading space so that the stream nests one level in under QoSAnswer output.
        String ds = " [DataStream: sendFlowId=" + this.sendFlowId + ", recvFlowId="
            + this.recvFlowId + ", sourcePort=" + this.sourcePort
            + ", destinationPort=" + this.destinationPort
            + ", transportProtocol=" + this.transportProtocol
            + ", sendStrength=" + this.sendStrength + ", recvStrength=" + this.recvStrength;

        // With no QoS list set, the output ends as "..., recvStrength=x,
        // qosCharacteristics=null]". With a list, each entry goes on a new line indented two
        // spaces.
        if (this.qosCharacteritics != null)
        {
            Iterator qosIt = this.qosCharacteritics.iterator();
            while (qosIt.hasNext())
            {
                // Every element must be a QosCharacteristics, or this cast throws a
                // ClassCastException.
                QosCharacteristics qos = (QosCharacteristics) qosIt.next();
                ds = ds + "\n  " + qos;
            }
        }
        else
        {
            ds = ds + ", qosCharacteristics=null";
        }
        ds = ds + "]";

        return ds;
    }

}
