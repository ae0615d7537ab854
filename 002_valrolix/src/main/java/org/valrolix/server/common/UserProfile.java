package org.valrolix.server.common;

import java.util.Iterator;
import java.util.List;

/**
 * A user's QoS profiles, one QoSProfile per list element.
 */
public class UserProfile {
    
    /**
     * This is a raw list, but toString casts each element to QoSProfile. Other types make toString
     * throw ClassCastException.
     */
    private List qosProfileList;
    
    /**
     * Access method for the qosProfile property.
     * 
     * @return the current value of the qosProfile property
     */
    public List getQosProfileList() {
        return qosProfileList;
    }

    /**
     * Sets the value of the qosProfile property.
     * 
     * @param aQosProfile the new value of the qosProfile property
     */
    public void setQosProfile(List aQosProfile) {
        // Stores the list reference itself. A null list prints " null" in toString.
        qosProfileList = aQosProfile;
    }
    
    public String toString() {
        String userProfile = "[UserProfile: qosProfileList:";
        if (qosProfileList != null) {
            Iterator qosProfileIt = qosProfileList.iterator();
            while (qosProfileIt.hasNext()) {
                QoSProfile qosProfile = (QoSProfile) qosProfileIt.next();
                userProfile += "\n"+qosProfile;
            }
        } else {
            userProfile += " null";
        }
        userProfile += "]";
        return userProfile;
    }
}
