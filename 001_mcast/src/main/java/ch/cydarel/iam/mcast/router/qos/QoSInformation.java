/*
 * Keeps a thread-safe table from multicast group address to QoS requirement, guarded by this
 * object's lock. Lookups for unknown groups return a shared all-zero requirement. Adding a
 * requirement equal to that one clears the group's entry instead of storing it.
 */
package ch.cydarel.iam.mcast.router.qos;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps multicast groups to their QoS requirements. Groups without an entry
 * get the best-effort requirement.
 */
public class QoSInformation {

    private final Map<InetAddress, QoSRequirement> groupToReq = new HashMap<InetAddress, QoSRequirement>();
    private static final QoSRequirement NULL_REQUIREMENT = new QoSRequirement(0, 0,0);
    
    public synchronized void addRequirement(InetAddress group, QoSRequirement req) {
        // Equality compares bandwidth only, so any zero-bandwidth requirement removes the entry,
        // whatever its delay or jitter.
        if (req.equals(NULL_REQUIREMENT)) {
            groupToReq.remove(group);
        } else {
            groupToReq.put(group, req);
        }
    }
    
    public synchronized QoSRequirement getRequirement(InetAddress group) {
        if (groupToReq.containsKey(group)) {
            return groupToReq.get(group);            
        } else {
            return NULL_REQUIREMENT;
        }        
    }
    
    public synchronized void removeRequirement(InetAddress group) {
        groupToReq.remove(group);
    }
}
