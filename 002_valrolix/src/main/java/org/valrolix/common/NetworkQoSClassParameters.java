/*
 * Holds the limits of one network QoS class: a name, a maximum bandwidth, delay and jitter as
 * ints, and a maximum loss as a float. QoSProfile groups these into an array. It is Cloneable and
 * Serializable, with a plain shallow clone.
 */
package org.valrolix.common;

import java.io.Serializable;

public class NetworkQoSClassParameters implements Cloneable, Serializable
{

    private String networkQosClassName;
    
    private int maxBandwidth;
    
    private int maxDelay;
    
    private int maxJitter;
    
    /**
     * A float, while the other limits are ints, so it can hold fractional values.
     */
    private float maxLoss;

    /**
     * Leaves the name null and every limit at zero until the setters are called.
     */
    public NetworkQoSClassParameters()
    {
    }
    
    /**
     * Sets all five fields in the order they are declared.
     */
    public NetworkQoSClassParameters(String networkQosClassName, 
        int maxBandwidth, int maxDelay, int maxJitter,
        float maxLoss)
    {
        this.networkQosClassName = networkQosClassName;
        this.maxBandwidth = maxBandwidth;
        this.maxDelay = maxDelay;
        this.maxJitter = maxJitter;
        this.maxLoss = maxLoss;
    }
    
    public int getMaxBandwidth()
    {
        return this.maxBandwidth;
    }

    public void setMaxBandwidth(int maxBandwidth)
    {
        this.maxBandwidth = maxBandwidth;
    }

    public int getMaxDelay()
    {
        return this.maxDelay;
    }

    public void setMaxDelay(int maxDelay)
    {
        this.maxDelay = maxDelay;
    }

    public int getMaxJitter()
    {
        return this.maxJitter;
    }

    public void setMaxJitter(int maxJitter)
    {
        this.maxJitter = maxJitter;
    }

    public float getMaxLoss()
    {
        return this.maxLoss;
    }

    public void setMaxLoss(float maxLoss)
    {
        this.maxLoss = maxLoss;
    }

    public String getNetworkQosClassName()
    {
        return networkQosClassName;
    }

    public void setNetworkQosClassName(String networkQosClassName)
    {
        this.networkQosClassName = networkQosClassName;
    }
    
    /**
     * Every field is a primitive or an immutable String, so the shallow copy from super.clone
     * shares nothing that can change. Setting a limit on the copy leaves the original untouched.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Unreachable in practice because the class implements Cloneable; rethrown unchecked
            // to keep clone's signature free of checked exceptions.
            throw new RuntimeException(e);
        }
    }
    
    public String toString()
    {
        return "[NetworkQoSClassParameters: networkQosClassName=" + this.networkQosClassName 
            + ", maxBandwidth=" + this.maxBandwidth + ", maxDelay=" + this.maxDelay
            + ", maxJitter=" + this.maxJitter + ", maxLoss=" + this.maxLoss + "]";
    }

}
