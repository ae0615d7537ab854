package org.valrolix.common;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Ties a user class and an access provider name to an array of NetworkQoSClassParameters. It is
 * Serializable but not Cloneable, and its getters return and store the array reference itself.
 * toString prints the array through a list view.
 */
public class QoSProfile implements Serializable
{

    private String userClass;

    private String accessProviderName;

    /**
     * A plain array, so its length is fixed. Changing an element through getNetworkQosClasses
     * changes this profile.
     */
    private NetworkQoSClassParameters[] networkQosClasses;

    public QoSProfile()
    {
    }

    /**
     * Stores the caller's array without copying it.
     */
    public QoSProfile(String userClass, String accessProviderName, NetworkQoSClassParameters[] networkQosClasses)
    {
        this.userClass = userClass;
        this.accessProviderName = accessProviderName;
        this.networkQosClasses = networkQosClasses;
    }
    
    public NetworkQoSClassParameters[] getNetworkQosClasses()
    {
        return networkQosClasses;
    }

    public void setNetworkQosClasses(NetworkQoSClassParameters[] networkQosClasses)
    {
        this.networkQosClasses = networkQosClasses;
    }

    public String getAccessProviderName()
    {
        return accessProviderName;
    }

    public void setAccessProviderName(String accessProviderName)
    {
        this.accessProviderName = accessProviderName;
    }

    public String getUserClass()
    {
        return userClass;
    }

    public void setUserClass(String userClass)
    {
        this.userClass = userClass;
    }

    public String toString()
    {
        // Starts null so that a missing array prints as "networkQosClasses=null" instead of being
        // wrapped.
        String networkQosClassesStr = null;
        if (this.networkQosClasses != null)
        {
            // Arrays.asList wraps the array without copying, and the list's toString joins the
            // elements' own strings. For example, two classes give "[[NetworkQoSClassParameters:
            // ...], [NetworkQoSClassParameters: ...]]", and an empty array gives "[]".
            networkQosClassesStr = Arrays.asList(networkQosClasses).toString();
        }
        return "[QoSProfile: userClass=" + this.userClass + ", accessProviderName=" + this.accessProviderName 
            + ", networkQosClasses=" + networkQosClassesStr + "]";
    }

}
