/*
 * Plain get/set pairs; AQSSNService fills them with the session id, both addresses and the
 * admitted streams.
 */
package org.valrolix.stubs.aqssn;

/**
 * Bean of the AQSSN stand-in for XML type urn:ws.client.valrolix.org:QoSAnswer (mapped by introspection).
 */
public class QoSAnswer {
    private DataStream[] dataStreamList;
    private String destinationIP;
    private String sessionId;
    private String sourceIP;

    public DataStream[] getDataStreamList() {
        return dataStreamList;
    }

    public void setDataStreamList(DataStream[] dataStreamList) {
        this.dataStreamList = dataStreamList;
    }

    public String getDestinationIP() {
        return destinationIP;
    }

    public void setDestinationIP(String destinationIP) {
        this.destinationIP = destinationIP;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSourceIP() {
        return sourceIP;
    }

    public void setSourceIP(String sourceIP) {
        this.sourceIP = sourceIP;
    }
}
