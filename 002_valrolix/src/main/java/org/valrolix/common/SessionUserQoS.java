package org.valrolix.common;

import java.io.Serializable;

/**
 * Pairs a requesting user class with an application type. Both fields are Strings, so after a
 * shallow clone the setters on the copy leave the original untouched.
 */
public class SessionUserQoS implements java.lang.Cloneable, Serializable {

    /**
     * String names for application types. Neither the constructor nor setApplicationType checks
     * that applicationType is one of them.
     */
    public final static String TELEPHONY = "Telephony";

    public final static String SIGNALLING = "Signalling";

    public final static String MM_CONFERENCING = "MMConferencing";

    public final static String RT_INTERACTIVE = "RTInteractive";

    public final static String BROADCAST_VIDEO = "BroadcastVideo";

    public final static String MM_STREAMING = "MMStreaming";

    public final static String LOW_LATENCY_DATA = "LowLatencyData";

    public final static String OAM = "OAM"; // Operations, Administration and  Maintenance

    public final static String HIGH_THROUGHPUT_DATA = "HighThroughputData";

    public final static String STANDARD = "Standard";

    
    private String requestUserClass;

    private String applicationType;

    /**
     * Leaves both requestUserClass and applicationType null.
     */
    public SessionUserQoS() {
        super();
    }

    /**
     * Supporting Constructor.
     */
    public SessionUserQoS(String userClass,String applicationType) {
        super();
        this.requestUserClass = userClass;
        this.applicationType = applicationType;
    }

    /**
     * Access method for the applicationType property.
     * 
     * @return the current value of the applicationType property
     */
    public String getApplicationType() {
        return applicationType;
    }

    /**
     * Sets the value of the applicationType property.
     * 
     * @param aApplicationType
     *            the new value of the applicationType property
     */
    public void setApplicationType(String aApplicationType) {
        applicationType = aApplicationType;
    }

    /**
     * Access method for the requestUserClass property.
     * 
     * @return the current value of the requestUserClass property
     */
    public String getRequestUserClass() {
        return requestUserClass;
    }

    /**
     * Sets the value of the requestUserClass property.
     * 
     * @param aUserClass
     *            the new value of the requestUserClass property
     */
    public void setRequestUserClass(String aUserClass) {
        requestUserClass = aUserClass;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable. The wrap only satisfies
            // the checked exception.
            throw new RuntimeException(e);
        }
    }

    public String toString(){
        return ("[SessionUserQoS: requestUserClass="+requestUserClass+", applicationType="+applicationType+"]");
    }
}
