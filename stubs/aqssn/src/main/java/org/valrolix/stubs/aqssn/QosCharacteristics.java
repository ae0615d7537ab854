/*
 * Holds five quality-of-service limits as plain fields, each set and read through its own getter
 * and setter pair.
 */
package org.valrolix.stubs.aqssn;

/**
 * Bean of the AQSSN stand-in for XML type urn:ws.client.valrolix.org:QosCharacteristics (mapped by introspection).
 */
public class QosCharacteristics {
    private int maxDelay;
    private int maxJitter;
    private float maxLoss;
    private int packetSize;
    private int peakBitRate;

    public int getMaxDelay() {
        return maxDelay;
    }

    public void setMaxDelay(int maxDelay) {
        this.maxDelay = maxDelay;
    }

    public int getMaxJitter() {
        return maxJitter;
    }

    public void setMaxJitter(int maxJitter) {
        this.maxJitter = maxJitter;
    }

    public float getMaxLoss() {
        return maxLoss;
    }

    public void setMaxLoss(float maxLoss) {
        this.maxLoss = maxLoss;
    }

    public int getPacketSize() {
        return packetSize;
    }

    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }

    public int getPeakBitRate() {
        return peakBitRate;
    }

    public void setPeakBitRate(int peakBitRate) {
        this.peakBitRate = peakBitRate;
    }
}
