/*
 * Directory record for one multicast group: it starts BOOTSTRAPPING with the Id of the node asked
 * to bootstrap, switches to ACTIVE at the first peer added, and keeps at most five recent peer
 * addresses, newest last.
 */
package ch.cydarel.iam.mcast.router.pastry;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedList;
import java.util.List;

import rice.p2p.commonapi.Id;

public class GroupState implements Serializable {

    private static final int MAX_LIST_LENGTH = 5;

    private final InetAddress group;

    public enum State {
        BOOTSTRAPPING, ACTIVE
    }

    private final List<InetSocketAddress> activePeers = new LinkedList<InetSocketAddress>();
    private State currentState;
    private final Id bootstrappingNode;

    public GroupState(InetAddress group, Id bootstrappingNode) {
        this.currentState = State.BOOTSTRAPPING;
        this.group = group;
        this.bootstrappingNode = bootstrappingNode;
    }

    public List<InetSocketAddress> getActivePeers() {
        return activePeers;
    }

    public Id getBootstrappingNode() {
        return bootstrappingNode;
    }

    public State getCurrentState() {
        return currentState;
    }

    /**
     * Re-adding a peer moves it to the tail. Example: [a,b,c,d,e] plus f drops a and gives
     * [b,c,d,e,f]; [a,b,c,d,e] plus c gives [a,b,d,e,c].
     */
    public synchronized void addActivePeer(InetSocketAddress activePeer) {
        if (this.currentState == State.BOOTSTRAPPING)
            this.currentState = State.ACTIVE;

        activePeers.remove(activePeer);
        if (activePeers.size() >= MAX_LIST_LENGTH)
            activePeers.remove(0);
        activePeers.add(activePeer);
    }

    public InetAddress getGroup() {
        return group;
    }

    /**
     * True when no peer is left, so the caller drops the whole group.
     */
    public synchronized boolean removeActivePeer(InetSocketAddress endpoint) {
        activePeers.remove(endpoint);
        return activePeers.isEmpty();
    }

}
