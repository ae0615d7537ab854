/*
 * Plain get/set pairs; AQSSNService checks userId and password, admits dataStreamList and logs
 * applicationType.
 */
package org.valrolix.stubs.aqssn;

/**
 * Bean of the AQSSN stand-in for XML type urn:ws.client.valrolix.org:QoSRequest (mapped by introspection).
 */
public class QoSRequest {
    private String applicationType;
    private DataStream[] dataStreamList;
    private String destinationIP;
    private String password;
    private String sourceIP;
    private String userClass;
    private String userId;

    public String getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
    }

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSourceIP() {
        return sourceIP;
    }

    public void setSourceIP(String sourceIP) {
        this.sourceIP = sourceIP;
    }

    public String getUserClass() {
        return userClass;
    }

    public void setUserClass(String userClass) {
        this.userClass = userClass;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
