/*
 * Plain get/set pairs for one stream; AQSSNService reads its QoS array to admit it, then replaces
 * the array with the single granted entry and sets both flow ids.
 */
package org.valrolix.stubs.aqssn;

/**
 * Bean of the AQSSN stand-in for XML type urn:ws.client.valrolix.org:DataStream (mapped by introspection).
 */
public class DataStream {
    private int destinationPort;
    private QosCharacteristics[] qosCharacteritics;
    private String recvFlowId;
    private String recvStrength;
    private String sendFlowId;
    private String sendStrength;
    private int sourcePort;
    private String transportProtocol;

    public int getDestinationPort() {
        return destinationPort;
    }

    public void setDestinationPort(int destinationPort) {
        this.destinationPort = destinationPort;
    }

    public QosCharacteristics[] getQosCharacteritics() {
        return qosCharacteritics;
    }

    public void setQosCharacteritics(QosCharacteristics[] qosCharacteritics) {
        this.qosCharacteritics = qosCharacteritics;
    }

    public String getRecvFlowId() {
        return recvFlowId;
    }

    public void setRecvFlowId(String recvFlowId) {
        this.recvFlowId = recvFlowId;
    }

    public String getRecvStrength() {
        return recvStrength;
    }

    public void setRecvStrength(String recvStrength) {
        this.recvStrength = recvStrength;
    }

    public String getSendFlowId() {
        return sendFlowId;
    }

    public void setSendFlowId(String sendFlowId) {
        this.sendFlowId = sendFlowId;
    }

    public String getSendStrength() {
        return sendStrength;
    }

    public void setSendStrength(String sendStrength) {
        this.sendStrength = sendStrength;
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
}
