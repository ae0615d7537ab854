/*
 * Tracks which multicast groups have a ring and hands out ports from a pool of 2001 ports (31337
 * to 33337 inclusive).
 */
package ch.cydarel.iam.mcast.router.pastry;

import ch.cydarel.iam.mcast.router.OverlayNetwork;
import ch.cydarel.iam.mcast.router.OverlayNetworkListener;
import ch.cydarel.iam.mcast.router.pastry.scribe.ScribeRing;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PastryOverlayNetwork implements OverlayNetwork{

    private static final int FIRST_PORT = 31337;
    private static final int LAST_PORT = 33337;

    private static final Log log = LogFactory.getLog(PastryOverlayNetwork.class);

    private final OverlayNetworkListener listener;
    private final Map<InetAddress,ScribeRing> activeRings = new HashMap<InetAddress, ScribeRing>();
    private final Set<InetAddress> currentlyReserving = new HashSet<InetAddress>();
    private Set<Integer> unusedPorts = new HashSet<Integer>();

    public PastryOverlayNetwork(OverlayNetworkListener listener) {
        this.listener = listener;
        for(int i=FIRST_PORT; i<=LAST_PORT; i++) {
            unusedPorts.add(i);
        }
    }

    /**
     * The group is marked as reserving under the lock, the peer is built outside it, and then the
     * group moves to activeRings. A call for a group that is already reserving or active returns
     * at once, so a group is never built twice at the same time.
     */
    public void joinGroup(InetAddress group) {
        synchronized(this) {
            if(currentlyReserving.contains(group) || activeRings.containsKey(group))
                return;
            currentlyReserving.add(group);
        }
        ScribeRing ring = createPeer(group);
        synchronized(this) {
            currentlyReserving.remove(group);
            activeRings.put(group, ring);
        }
    }

    public void leaveGroup(InetAddress group) {

    }

    private ScribeRing createPeer(InetAddress group) {

        return null;
    }

    /**
     * Takes whichever port the HashSet iterator yields first, not necessarily the lowest; throws
     * once all 2001 ports are handed out.
     */
    public synchronized int reservePort() {
        if(this.unusedPorts.isEmpty())
            throw new RuntimeException("all ports used!");

        final Iterator<Integer> it = unusedPorts.iterator();
        final int ret = it.next();
        it.remove();
        return ret;
    }

    /**
     * Freeing a port that is already in the pool only logs a warning, so the pool never holds
     * duplicates.
     */
    public synchronized void freePort(int port) {
        if(this.unusedPorts.contains(port))
            log.warn("trying to free unused port "+port);
        else unusedPorts.add(port);
    }
}
