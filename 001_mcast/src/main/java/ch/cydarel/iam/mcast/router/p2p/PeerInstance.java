/*
 * Connects the multicast core to an ordered chain of message filters. It registers with the core
 * for connection status events and keeps open connections in a map keyed by address pair. It
 * passes each opened connection, message and close to the filters in the order they were added.
 * Filters act back on peers through a context that reads the same map. A runtime exception from
 * one filter is logged and the others still run.
 */
package ch.cydarel.iam.mcast.router.p2p;

import ch.cydarel.iam.mcast.core.ConnectCallback;
import ch.cydarel.iam.mcast.core.ConnectionStatusEventListener;
import ch.cydarel.iam.mcast.core.MulticastCore;
import ch.cydarel.iam.mcast.core.PeerConnection;
import ch.cydarel.iam.mcast.core.PeerConnectionListener;
import ch.cydarel.iam.mcast.net.ip.IPV4Packet;
import ch.cydarel.iam.mcast.router.p2p.message.P2PMessage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PeerInstance implements PeerConnectionListener,
        ConnectionStatusEventListener {
    private final MulticastCore core;

    final public static Log log = LogFactory.getLog(PeerInstance.class);

    private final List<P2PMessageFilter> messageFilters = new ArrayList<>();

    /**
     * Open connections by address pair; every read and write of this map holds its monitor.
     */
    private final Map<ConnectionInformation,PeerConnection> peerConnections = new HashMap<>();

    public PeerInstance(MulticastCore core) {
        this.core = core;
        core.addConnectionStatusEventListener(this);
    }

    public void connectTo(InetSocketAddress peerAddress, ConnectCallback callback) {
        core.connectToPeer(peerAddress, callback);
    }

    /*
     * core event imp.
     */
    public void onNewPeerConnectionOpen(PeerConnection connection) {
        connection.addPeerMessageListener(this);
        ConnectionInformation connectionInformation = connection.getConnectionInformation();
        // The entry is stored before filters are told, so a filter's context can already reach the
        // connection during onNewPeerConnection.
        synchronized (peerConnections) {
            peerConnections.put(connectionInformation, connection);
        }
        for (int i = 0; i < messageFilters.size(); i++) {
            P2PMessageFilter filter = messageFilters.get(i);
            // A failing filter is logged and skipped so later filters still learn of the
            // connection.
            try {
                filter.onNewPeerConnection(connectionInformation);
            } catch (RuntimeException re) {
                log.error("filter thrown runtime exception", re);
            }
        }
    }

    /**
     * Filters are asked in insertion order, and the first that returns true consumes the message,
     * so later filters never see it. A filter that throws counts as not handling it, and the
     * message moves on. If no filter returns true, the message is dropped without a log entry.
     */
    private void onNewMessage(P2PMessage message,ConnectionInformation connectionInformation) {
        for (int i = 0; i < messageFilters.size(); i++) {
            P2PMessageFilter filter = messageFilters.get(i);
            try {
                if (filter.handleMessage(connectionInformation, message)) {
                    return;
                }
            } catch (RuntimeException re) {
                log.error("filter thrown runtime exception", re);
            }
        }
    }
    
    /**
     * Returns null for an unknown address pair, unlike the filters' context, which hands back a
     * connection that only logs warnings.
     */
    public PeerConnection getConnectionFor(ConnectionInformation connectionInformation) {
        PeerConnection connection;
        synchronized (peerConnections) {
            connection = peerConnections.get(connectionInformation);
        }
        return connection;
    }

    /**
     * An unknown key gets a warning but still reaches every filter. Filters are told with the map
     * lock held and before removal, so a filter's context can still look the connection up during
     * the callback. Closing happens after the lock is released, and only if an entry was removed.
     */
    private void connectionClosing(ConnectionInformation connectionInformation) {
        PeerConnection removed;
        synchronized (peerConnections) {
            if (!peerConnections.containsKey(connectionInformation)) {
                if (log.isWarnEnabled()) {
                    log.warn("unknown key for closing "+
                            connectionInformation);
                }
            }

            for (int i = 0; i < messageFilters.size(); i++) {
                P2PMessageFilter filter = messageFilters.get(i);
                try {
                    filter.onPeerConnectionClosed(connectionInformation);
                } catch (RuntimeException re) {
                    log.error("filter thrown runtime exception",re);
                }
            }
            removed = peerConnections.remove(connectionInformation);
        }
        if (removed != null) {
            removed.close();
        }
    }

    /**
     * Starts filters in insertion order, logging and skipping any runtime exception; a filter
     * added after this call is not started by it.
     */
    public synchronized void start() throws IOException {
        Iterator i = messageFilters.iterator();
        while(i.hasNext()) {
            P2PMessageFilter filter = (P2PMessageFilter) i.next();
            try {
                filter.start();
            } catch(RuntimeException e) {
                log.error("runtime exception while starting filter",e);
            }
        }
        System.out.println("peer instance started");
    }

    public synchronized void stop() {
        Iterator i = messageFilters.iterator();
        while(i.hasNext()) {
            P2PMessageFilter filter = (P2PMessageFilter) i.next();
            try {
                filter.stop();
            } catch(RuntimeException e) {
                log.error("runtime exception while stopping filter",e);
            }
        }
    }
    
    /**
     * Insertion order is chain order for messages and events; each filter gets its own context
     * over this instance's connection map.
     */
    public void addMessageFilter(P2PMessageFilter filter) {
        if (filter == null)
            throw new IllegalArgumentException(
                    "message filter should not be null");
        messageFilters.add(filter);
        filter.setContext(new MyContext());
    }

    /**
     * Its lookups never return null, so a filter can send to or close a connection that is gone
     * without a null check, and only a warning is logged.
     */
    private class MyContext implements P2PMessageFilterContext {
        public void sendMessage(ConnectionInformation connectionInformation,
                P2PMessage message) {
            int priority = 0;
            send(connectionInformation, message, priority);
        }

        private void send(ConnectionInformation connectionInformation,
                P2PMessage message, int priority) {
            // An unknown connection resolves to a WarnPeerConnection, so sending to a closed peer
            // logs instead of throwing.
            getPeerConnectionFor(connectionInformation).sendMessage(message);
        }

        public PeerConnection getPeerConnectionFor(
                ConnectionInformation connectionInformation) {
            PeerConnection conn;
            synchronized (peerConnections) {
                conn = peerConnections.get(connectionInformation);
            }
            if (conn == null) {
                conn = new WarnPeerConnection(connectionInformation);
            }
            return conn;
        }

        public void closeConnection(ConnectionInformation peerAddress) {
            // Closes the connection itself without touching the map; the entry is removed only in
            // connectionClosing, which runs from onPeerConnectionClosed.
            getPeerConnectionFor(peerAddress).close();
        }

        public void openConnection(InetSocketAddress peerAddress)
                throws IOException {
            // Both callback methods are empty, so the filter gets no result of the attempt from
            // this call.
            connectTo(peerAddress,new ConnectCallback() {
                public void connectFailed(InetSocketAddress remoteAddress,
                        IOException reason) {
                    
                }
                public void connectionOpen(PeerConnection conn) {                    
                }
            });
        }
    }

    public void onPeerMessage(PeerConnection connection, P2PMessage message) {
        onNewMessage(message, connection.getConnectionInformation());
    }

    public void onPeerConnectionClosed(PeerConnection connection) {
        connectionClosing(connection.getConnectionInformation());
    }

    public void onPeerConnectFailed(InetSocketAddress connection,
            IOException reason) {
        log.warn("failed connecting to peer " + connection, reason);
    }

    public MulticastCore getCore() {
        return core;
    }

    /**
     * Matches on the remote address only, so a connection from any local address counts; the scan
     * is linear in the number of open connections.
     */
    public boolean isConnectedTo(InetSocketAddress remote) {
        synchronized (peerConnections) {
            Iterator i = peerConnections.keySet().iterator();
            while(i.hasNext()) {
                ConnectionInformation ci = (ConnectionInformation) i.next();
                if (ci.getRemoteAddress().equals(remote)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Answers lookups for unknown connections: close, sendMessage and sendIPV4Packet only log a
     * warning naming the address pair.
     */
    private static class WarnPeerConnection extends PeerConnection {
        public WarnPeerConnection(ConnectionInformation peerAddress) {
            super(peerAddress.getLocalAddress(),peerAddress.getRemoteAddress());
        }
        public void close() {
            log
                    .warn("trying to close non-existing connection to "
                            + super.getConnectionInformation());
        }

        public void sendMessage(P2PMessage message) {
            log.warn("trying to send message " + message
                    + " to non-existing connection to "
                    + super.getConnectionInformation());
        }

        public void sendIPV4Packet(IPV4Packet packet,int priority) {
            log.warn("trying to send IPV4Packet " + packet
                    + " to non-existing connection to "
                    + super.getConnectionInformation());
        }
    }
}
