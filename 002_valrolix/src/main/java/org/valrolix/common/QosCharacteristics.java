package org.valrolix.common;

import java.io.Serializable;

/**
 * Value object for one set of QoS limits. All fields are primitives, so the shallow clone already
 * gives an independent copy.
 */
public class QosCharacteristics implements java.lang.Cloneable, Serializable {

    private int peakBitRate;

    private int maxDelay;

    private int maxJitter;

    private float maxLoss;

    /**
     * Stays 0 unless the five-argument constructor or setPacketSize sets it.
     */
    private int packetSize = 0;

    /**
     * Default Constructor.
     */
    public QosCharacteristics() {
    }

    /**
     * Constructor with arguments.
     */
    public QosCharacteristics(int pbr, int delay, int jitter, float loss) {
        // The default constructor is empty, so packetSize keeps its initial 0 here.
        this();
        // The parameters come in the order pbr, delay, jitter, loss. The assignments below match
        // by name, not by position.
        this.peakBitRate = pbr;
        this.maxJitter = jitter;
        this.maxDelay = delay;
        this.maxLoss = loss;
    }

    /**
     * Constructor with arguments.
     */
    public QosCharacteristics(int pbr, int delay, int jitter, float loss, int packetLength) {
        // Same as the four-argument form, but also sets packetSize from packetLength.
        this();
        this.peakBitRate = pbr;
        this.maxJitter = jitter;
        this.maxDelay = delay;
        this.maxLoss = loss;
        this.packetSize = packetLength;
    }

    /**
     * Access method for the maxDelay property.
     * 
     * @return the current value of the maxDelay property
     */
    public int getMaxDelay() {
        return maxDelay;
    }

    /**
     * Sets the value of the maxDelay property.
     * 
     * @param aMaxDelay
     *            the new value of the maxDelay property
     */
    public void setMaxDelay(int aMaxDelay) {
        maxDelay = aMaxDelay;
    }

    /**
     * Access method for the maxJitter property.
     * 
     * @return the current value of the maxJitter property
     */
    public int getMaxJitter() {
        return maxJitter;
    }

    /**
     * Sets the value of the maxJitter property.
     * 
     * @param aMaxJitter
     *            the new value of the maxJitter property
     */
    public void setMaxJitter(int aMaxJitter) {
        maxJitter = aMaxJitter;
    }

    /**
     * Access method for the maxLoss property.
     * 
     * @return the current value of the maxLoss property
     */
    public float getMaxLoss() {
        return maxLoss;
    }

    /**
     * Sets the value of the maxLoss property.
     * 
     * @param aMaxLoss
     *            the new value of the maxLoss property
     */
    public void setMaxLoss(float aMaxLoss) {
        maxLoss = aMaxLoss;
    }

    /**
     * Access method for the peakBitRate property.
     * 
     * @return the current value of the peakBitRate property
     */
    public int getPeakBitRate() {
        return peakBitRate;
    }

    /**
     * Sets the value of the peakBitRate property.
     * 
     * @param aPeakBitRate
     *            the new value of the peakBitRate property
     */
    public void setPeakBitRate(int aPeakBitRate) {
        peakBitRate = aPeakBitRate;
    }

    /**
     * super.clone copies every primitive field, so changes to the copy never reach this object.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable. The wrap only satisfies
            // the checked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * @return Returns the packetSize.
     */
    public int getPacketSize() {
        return packetSize;
    }

    /**
     * @param packetSize
     *            The packetSize to set.
     */
    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }
    public String toString() {
        return ("[QosCharacteristics: peakBitRate="+peakBitRate+", packetSize="+packetSize+", maxDelay="+maxDelay+", maxJitter="+maxJitter+", maxLoss="+maxLoss+", packetSize="+packetSize+"]");
    }
}
