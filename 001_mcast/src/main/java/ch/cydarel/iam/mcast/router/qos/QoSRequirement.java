/*
 * Holds a bandwidth, delay and jitter triple whose equality, hash and ordering depend on bandwidth
 * alone, so delay and jitter never affect lookups or sorting.
 */
package ch.cydarel.iam.mcast.router.qos;

/**
 * Immutable
 */
public class QoSRequirement implements Comparable<QoSRequirement> {
    private long bandwidth;
    private int jitter;
    private int delay;
            
    /**
     * The arguments come in the order bandwidth, delay, jitter, which differs from the field
     * order.
     */
    public QoSRequirement(long bandwidth, int delay, int jitter) {
        this.bandwidth = bandwidth;
        this.jitter = jitter;
        this.delay = delay;
    }
    
    public long getBandwidth() {
        return bandwidth;
    }
    
    public int getDelay() {
        return delay;
    }

    public int getJitter() {
        return jitter;
    }

    /**
     * For example, this=100 and o=10 gives Long.compare(10, 100) = -1, so 100 sorts before 10.
     */
    public int compareTo(QoSRequirement o) {
        // Orders by descending bandwidth
        return Long.compare(o.bandwidth, bandwidth);
    }
    
	@Override
	public boolean equals(Object obj) {
        if (obj instanceof QoSRequirement) {
            QoSRequirement other = (QoSRequirement)obj;
            return bandwidth == other.bandwidth;
        } else {
            return false;
        }
	}

	@Override
	public int hashCode() {
		// Folds the high 32 bits into the low ones, hashing only bandwidth to stay consistent with
		// equals.
		return (int) ((bandwidth >> 32) ^ bandwidth);
	}

	@Override
	public String toString() {
		return "[bw=" + bandwidth + " " + 
            "jitter=" + jitter + ", " +
            "delay=" + delay +             
            "]";
	}
    
    /**
     * Unlike equals, this needs all three values to be zero.
     */
    public boolean isBestEffort() {
        return bandwidth == 0 && jitter == 0 && delay == 0;        
    }
    
}
