package org.valrolix.server.common;

import org.valrolix.common.QosCharacteristics;

/**
 * Links one user class and application type to a set of QoS characteristics.
 */
public class QoSProfile {

    /**
     * User-class levels. setUserClass does not restrict userClass to these three.
     */
    public final static String GOLD = "GOLD";
    public final static String SILVER = "SILVER";
    public final static String BRONZE = "BRONZE";
    
    private String userClass;

    private String applicationType;
    
    private QosCharacteristics qosCharacteritics;
    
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
     * @param aApplicationType the new value of the applicationType property
     */
    public void setApplicationType(String aApplicationType) {
        applicationType = aApplicationType;
    }

    /**
     * Access method for the qosCharacteritics property.
     * 
     * @return the current value of the qosCharacteritics property
     */
    public QosCharacteristics getQosCharacteritics() {
        return qosCharacteritics;
    }

    /**
     * Sets the value of the qosCharacteritics property.
     * 
     * @param aQosCharacteritics the new value of the qosCharacteritics property
     */
    public void setQosCharacteritics(QosCharacteristics aQosCharacteritics) {
        // Stores the reference itself, so later changes to the passed object show through this
        // profile. Use QosCharacteristics.clone to keep a separate copy.
        qosCharacteritics = aQosCharacteritics;
    }

    /**
     * Access method for the userClass property.
     * 
     * @return the current value of the userClass property
     */
    public String getUserClass() {
        return userClass;
    }

    /**
     * Sets the value of the userClass property.
     * 
     * @param aUserClass the new value of the userClass property
     */
    public void setUserClass(String aUserClass) {
        userClass = aUserClass;
    }
    
    
    public String toString() {
        return ("[QoSProfile: userClass="+userClass+", applicationType="+applicationType+", qosCharacteritics="+qosCharacteritics+"]");
    }
}
