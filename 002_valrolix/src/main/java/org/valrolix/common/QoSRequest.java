/*
 * A mutable holder for a request's user id, password, application type, user class, source and
 * destination IPs, and a raw list of data streams. Callers create it with the no-argument
 * constructor and fill it through the setters. Nothing is validated when values are set, and
 * toString renders every field into one bracketed string.
 */
package org.valrolix.common;

import java.util.Iterator;
import java.util.List;

public class QoSRequest {

    private String userId;
    private String password;
    private String applicationType;
    private String sourceIP;
    private String destinationIP;
    /**
     * Raw list: toString casts each element to DataStream, so an element of any other type makes
     * toString throw ClassCastException.
     */
    private List dataStreamList;
    private String userClass;
    
    /**
     * Leaves every field null until the matching setter is called.
     */
    public QoSRequest(){

    }
    
    public String getApplicationType() {
        return applicationType;
    }
    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
    }
    public List getDataStreamList() {
        return dataStreamList;
    }
    public void setDataStreamList(List dataStreamList) {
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
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getUserClass() {
        return userClass;
    }
    public void setUserClass(String userClass) {
        this.userClass = userClass;
    }
    
    public String toString() {
        String qosRequest = "[QoSRequest: userId="+userId+", password="+password+", applicationType="+applicationType+", userClass="+userClass+", sourceIP="+sourceIP+", destinationIP="+destinationIP+", dataStreamList:";
        // A null list prints " null", but an empty list prints nothing, giving "dataStreamList:]".
        if (dataStreamList != null) {
	        Iterator dataStreamIt = dataStreamList.iterator();
	        while(dataStreamIt.hasNext()) {
	            DataStream dataStream = (DataStream) dataStreamIt.next();
	            // Each stream goes on its own line, so two streams give
	            // "dataStreamList:\n<first>\n<second>]".
	            qosRequest += "\n"+dataStream;
	        }
        } else {
            qosRequest += " null";
        }
        qosRequest += "]";
        return qosRequest;
    }
}
