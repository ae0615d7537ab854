/*
 * Connects local multicast clients on a virtual tap interface to an overlay tree kept through a
 * DHT, with QoS reservations on the peer connections. A group counts as joined when an IGMP report
 * arrives (IGMPProcess events reach RoutingFilter) or when the tap sees local traffic to a
 * multicast address (SenderGroupJoiner). JoinState tracks both sources, joins the overlay group
 * when the first appears and leaves it when both are gone. RoutingFilter exchanges parent and
 * child hello messages over new connections, adding routes and reserving resources, and releases
 * them when connections close. Joins, leaves and reservations run on their own short-lived
 * threads. start creates the tap, IGMP process and threads that stop uses.
 */
package ch.cydarel.iam.mcast.router;

import ch.cydarel.iam.mcast.core.ConnectCallback;
import ch.cydarel.iam.mcast.core.LocalNetworkInterface;
import ch.cydarel.iam.mcast.core.MulticastRoutingTable;
import ch.cydarel.iam.mcast.core.PeerConnection;
import ch.cydarel.iam.mcast.core.java.IPV4AddressCache;
import ch.cydarel.iam.mcast.core.java.JavaMulticastCore;
import ch.cydarel.iam.mcast.core.java.JavaTapNetworkInterface;
import ch.cydarel.iam.mcast.core.java.RawIPPacketListener;
import ch.cydarel.iam.mcast.net.ip.IPProtocolConstants;
import ch.cydarel.iam.mcast.router.p2p.ConnectionInformation;
import ch.cydarel.iam.mcast.router.p2p.P2PMessageFilter;
import ch.cydarel.iam.mcast.router.p2p.P2PMessageFilterContext;
import ch.cydarel.iam.mcast.router.p2p.PeerInstance;
import ch.cydarel.iam.mcast.router.p2p.filter.KeepAliveFilter;
import ch.cydarel.iam.mcast.router.p2p.message.P2PMessage;
import ch.cydarel.iam.mcast.router.p2p.message.valrolix.ChildHelloMessage;
import ch.cydarel.iam.mcast.router.p2p.message.valrolix.ParentHelloMessage;
import ch.cydarel.iam.mcast.router.pastry.GroupPeerDHT;
import ch.cydarel.iam.mcast.router.qos.QoSInformation;
import ch.cydarel.iam.mcast.router.qos.QoSRequirement;
import ch.cydarel.iam.mcast.router.qos.QoSReservationService;
import ch.cydarel.iam.mcast.router.qos.QosReservationException;
import ch.cydarel.iam.mcast.router.qos.ReservedResources;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ValroLixMulticastPeer extends PeerInstance {
    private JavaTapNetworkInterface tapDevice;
    /**
     * Connections carrying each group's tree links, guarded by its own lock; leaving a group
     * closes them all.
     */
    private final Map<InetAddress, Set<ConnectionInformation>> connectionsByGroup = new HashMap();
    /**
     * Groups waiting for a connection to each remote address, filled by addConnection and drained
     * one per new connection by onNewPeerConnection.
     */
    private final Map<InetSocketAddress, Set<InetAddress>> groupsToJoin = new HashMap();
    /**
     * Reservation held for each connection, guarded by its own lock; an entry is removed when it
     * is released.
     */
    private final Map<ConnectionInformation, ReservedResources> reservedResources = new HashMap();
    private final String peerId;
    private IGMPProcess igmpProcess;
    private final GroupPeerDHT dht;
    private final RoutingFilter routingFilter;
    private final JoinState joinState = new JoinState();
    private final QoSReservationService reservationService;

    /**
     * The routing filter is installed after the keep-alive filter and is also handed to the DHT,
     * whose topology listener methods are addConnection and removeConnection.
     */
    public ValroLixMulticastPeer(InetSocketAddress bindAddress, InetSocketAddress overlayBindAddress, InetSocketAddress[] bootstrapNodes, String peerId, QoSInformation info, QoSReservationService reservationService) throws IOException {
        // the core talks to the physical interface
        super(new JavaMulticastCore(bindAddress));
        this.reservationService = reservationService;
        routingFilter = new RoutingFilter();

        super.addMessageFilter(new KeepAliveFilter());
        super.addMessageFilter(routingFilter);

        this.peerId = peerId;
        // the group requirements given are the ones the joins reserve
        joinState.qosInformation = info;
        dht = new GroupPeerDHT(overlayBindAddress, bootstrapNodes, bindAddress, routingFilter);
    }

    private InetAddress virtualInterfaceAddress() {
        // randomly choose a interface address from the 10.0.0.0/8 area
        Random r = new Random();
        // The first byte is always 10 and the other three are random in 0 to 255, with a new
        // Random on each call.
        byte[] adr = new byte[]{(byte) 10, (byte) r.nextInt(256), (byte) r.nextInt(256), (byte) r.nextInt(256)};
        try {
            // With a 4-byte array getByAddress does not throw, so the catch is never reached.
            return InetAddress.getByAddress("random-tap-address", adr);
        } catch (UnknownHostException e) {
            throw new RuntimeException("this should never happend"); // it will never happen :)
        }
    }

    @Override
    public void start() throws IOException {
        super.start();

        // start the multicast core
        getCore().start();

        // create a virtual network interface
        tapDevice = (JavaTapNetworkInterface) getCore().openVirtualInterface(virtualInterfaceAddress());
        // Every raw IP packet on the tap goes to SenderGroupJoiner, which turns traffic to
        // multicast addresses into sender joins.
        tapDevice.addRawIPPacketListener(new SenderGroupJoiner());

        // track multicast group membership of clients
        igmpProcess = new IGMPProcess(tapDevice);
        igmpProcess.addMulticastMembershipChangeEventListener(routingFilter);
        igmpProcess.start();

        // start the dht
        try {
            // A failed DHT start is rethrown unchecked, so start aborts before the join manager's
            // cleanup thread begins.
            dht.start();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // start the join manager
        joinState.start();
    }

    @Override
    public void stop() {
        // Each call here uses a field set by start.
        igmpProcess.stop();
        joinState.stop();
        dht.stop();
        getCore().stop();
    }

    private void joinOverlayGroup(final InetAddress addedGroup, final QoSRequirement requirement) {
        System.out.println(">>>>>>>>> joining group " + addedGroup);
        // The join runs on its own thread because dht.joinTo can block, and callers hold the
        // JoinState lock.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // An interrupt is swallowed, and the route below is still added.
                    dht.joinTo(addedGroup, requirement);
                } catch (InterruptedException e) {
                }

                // setup routing for received multicast messages
                getCore().getRoutingTable().addRoute(addedGroup, tapDevice, MulticastRoutingTable.PRIORITY_MEDIUM);
                System.out.println("routing table: " + getCore().getRoutingTable());
            }
        }).start();
    }

    /**
     * Returns the thread that leaves the group in the DHT and removes the route.
     */
    private Thread leaveOverlayGroup(final InetAddress group) {
        System.out.println(">>>>>>>>> leaving group " + group);

        Set<ConnectionInformation> conns;
        // The group's connections are taken out under the lock and closed after it is released.
        synchronized (connectionsByGroup) {
            conns = connectionsByGroup.remove(group);
        }
        if (conns != null) {
            closeConnections(conns);
        }

        // Runs apart from the caller; the returned thread lets changeQosReservation wait until the
        // DHT leave and route removal are done.
        Thread leaving = new Thread(new Runnable() {
            public void run() {
                dht.leaveGroup(group);
                getCore().getRoutingTable().removeRoute(group, tapDevice);
                System.out.println("routing table: " + getCore().getRoutingTable());
            }
        });
        leaving.start();
        return leaving;
    }

    /** Closes those of the connections that are open. */
    private void closeConnections(Set<ConnectionInformation> conns) {
        for (ConnectionInformation ci : conns) {
            // A null from getConnectionFor means the connection is no longer open, so it is
            // skipped.
            PeerConnection pc = getConnectionFor(ci);
            if (pc != null) {
                pc.close();
            }
        }
    }

    private class RoutingFilter implements P2PMessageFilter, OverlayTopologyChangeListener, MulticastMembershipChangeEventListener {
        private P2PMessageFilterContext ctx;

        /**
         * Returns true for the two hello types it handles and false for any other message.
         */
        public boolean handleMessage(ConnectionInformation peerAddress, P2PMessage message) {
            // handle hello messages with our fancy stuff...
            if (message instanceof ParentHelloMessage) {
                ParentHelloMessage hello = (ParentHelloMessage) message;

                // this is a new child that sends his hello to us, send back the child info
                InetAddress groupAddress = hello.getGroupAddress();

                System.out.println(">>> parrent hello trough " + peerAddress + " group " + groupAddress);

                ChildHelloMessage response = new ChildHelloMessage(groupAddress, peerId);
                // The reply carries our peer id so the new child can reserve resources against us.
                ctx.sendMessage(peerAddress, response);

                // set it as route
                getCore().getRoutingTable().addRoute(groupAddress, ctx.getPeerConnectionFor(peerAddress), MulticastRoutingTable.PRIORITY_MEDIUM);
                System.out.println("routing table: " + getCore().getRoutingTable());

                // store the mapping between connections and group addresses
                synchronized (connectionsByGroup) {
                    Set<ConnectionInformation> conns = connectionsByGroup.get(groupAddress);
                    if (conns == null) {
                        conns = new HashSet();
                        connectionsByGroup.put(groupAddress, conns);
                    }
                    conns.add(peerAddress);
                }

                String remoteId = hello.getPeerId();

                reserveResources(peerAddress, groupAddress, remoteId);

                return true;
            } else if (message instanceof ChildHelloMessage) {
                ChildHelloMessage hello = (ChildHelloMessage) message;

                InetAddress groupAddress = hello.getGroupAddress();
                System.out.println(">>> child hello trough " + peerAddress + " group " + groupAddress);

                // we now know that we have a multi-hop connection and we only need to send that one upstream
                getCore().getRoutingTable().addRoute(groupAddress, ctx.getPeerConnectionFor(peerAddress), MulticastRoutingTable.PRIORITY_MEDIUM);
                System.out.println("routing table: " + getCore().getRoutingTable());

                String remotePeerId = hello.getPeerId();

                reserveResources(peerAddress, groupAddress, remotePeerId);

                return true;
            }
            return false;
        }

        /**
         * Nothing is reserved for a best-effort group (no requirement set). The reservation runs on
         * its own thread; on failure it is only logged and no entry is stored. A connection closed
         * while reserving found nothing to release, so its reservation is released here.
         */
        private void reserveResources(final ConnectionInformation peerAddress, final InetAddress group, String remoteId) {
            // Read from the QoS information current at hello time; a later change takes effect
            // through changeQosReservation's leave and rejoin.
            final QoSRequirement req = joinState.getQosRequirement(group);
            System.out.println("reservation requirements: " + req);
            
            if(!req.isBestEffort()) {
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Reserved between the two ends of this connection.
                            ReservedResources resources = reservationService.reserveResources(peerAddress.getLocalAddress(), peerAddress.getRemoteAddress(), req);
                            // The entry is stored before the open check, so a close racing with
                            // the reservation either finds the entry itself or leaves the check to
                            // release it.
                            synchronized (reservedResources) {
                                reservedResources.put(peerAddress, resources);
                            }
                            if (getConnectionFor(peerAddress) == null) {
                                releaseResources(peerAddress);
                            }
                        } catch (QosReservationException e) {
                            log.warn("could not reserve resources for " + peerAddress, e);
                        }
                    }
                });
                t.start();
            }
        }

        public void onNewPeerConnection(ConnectionInformation peerAddress) {
            System.out.println(">>>>> new peer connection from " + peerAddress);
            // a new peer connection could be oponed from our user application connect call or from a maintenance call

            // first we check if this was a route switch call
            InetAddress group;
            synchronized (groupsToJoin) {
                // Looked up by remote socket address, the same key addConnection used.
                Set<InetAddress> groups = groupsToJoin.get(peerAddress.getRemoteAddress());
                if (groups == null) {
                    return; // no route switch, just a keep alive connection
                }

                Iterator<InetAddress> it = groups.iterator();
                if (!it.hasNext()) {
                    log.warn("iterator was empty");
                    return;
                }

                // One pending group is taken per new connection: after addConnection(g1, A) and
                // addConnection(g2, A), the first connection to A takes one group and the second
                // takes the other, in HashSet order, and then the key is removed.
                group = it.next();
                it.remove();

                if (!it.hasNext()) {
                    // The key is dropped once its set is empty, so later connections from that
                    // address count as keep-alive ones.
                    groupsToJoin.remove(peerAddress.getRemoteAddress());
                }
            }

            if (group != null) {
                // store the mapping between connections and group addresses
                synchronized (connectionsByGroup) {
                    Set<ConnectionInformation> conns = connectionsByGroup.get(group);
                    if (conns == null) {
                        conns = new HashSet();
                        connectionsByGroup.put(group, conns);
                    }
                    conns.add(peerAddress);
                }

                ParentHelloMessage msg = new ParentHelloMessage(peerId, group);
                // Asks the remote peer to act as parent for the group; its ChildHelloMessage reply
                // sets up the upstream route.
                ctx.sendMessage(peerAddress, msg);
            }
        }

        public void onPeerConnectionClosed(ConnectionInformation peerAddress) {
            System.out.println(getCore().getRoutingTable());

            // Released before the routes are removed; releaseResources does nothing if there is no
            // entry.
            releaseResources(peerAddress);

            // Removes every route, for any group, whose destination is this connection.
            getCore().getRoutingTable().removeDestination(ctx.getPeerConnectionFor(peerAddress));

            System.out.println(getCore().getRoutingTable());
        }

        /** Releases the reservation stored for the connection, if any. */
        private void releaseResources(ConnectionInformation peerAddress) {
            synchronized (reservedResources) {
                // Removing under the lock means a reservation is released once, even if this is
                // reached from both the close handler and the reservation thread.
                ReservedResources resources = reservedResources.remove(peerAddress);
                if(resources != null) {
                    resources.releaseResources();
                }
            }
        }

        public void setContext(P2PMessageFilterContext context) {
            // Every send and connection lookup in this filter uses ctx, so it has to be set before
            // messages or connection events arrive.
            this.ctx = context;
        }

        public void start() {
        }

        public void stop() {
        }

        public void onMembershipStateChanged(MulticastMembershipChangeEnvent evt) {
            // capture the IGMP and send join/leave events
            evt.getAddedGroups();

            // Each added group counts as an IGMP join; JoinState decides whether the overlay must
            // be joined.
            for (InetAddress addedGroupPair : evt.getAddedGroups()) {
                joinState.joinIGMP(addedGroupPair);
            }

            // Each expired group drops its IGMP membership; the overlay is left only if no local
            // sender keeps it.
            for (InetAddress removedGroup : evt.getRemovedGroups()) {
                joinState.leaveIGMP(removedGroup);
            }
        }

        public void addConnection(InetAddress group, InetSocketAddress connection) {
            System.out.println(">>>>>>>> connect to " + connection + " for group " + group);

            // store the group we want to join trough this connection for our new connection callback
            synchronized (groupsToJoin) {
                Set<InetAddress> groups = groupsToJoin.get(connection);
                if (groups == null) {
                    groups = new HashSet();
                    groupsToJoin.put(connection, groups);
                }
                groups.add(group);
            }

            // open a new connection
            connectTo(connection, new ConnectCallback() {
                public void connectionOpen(PeerConnection conn) {
                    // ignore, we simply wait for onNewPeerConnection() events
                }

                public void connectFailed(InetSocketAddress remoteAddress, IOException reason) {
                    // ignored
                }
            });
        }

        /**
         * The tree parent changed: the group's connection to the old parent is closed, as leaving
         * closes all of them (the close releases its reservation and routes). Leaving the group
         * itself is the IGMP handling's (leaveIGMP).
         */
        public void removeConnection(InetAddress group, InetSocketAddress connection) {
            Set<ConnectionInformation> old = new HashSet();
            synchronized (connectionsByGroup) {
                Set<ConnectionInformation> conns = connectionsByGroup.get(group);
                if (conns != null) {
                    for (ConnectionInformation ci : conns) {
                        // Connections are matched by remote socket address, so every connection of
                        // this group to that peer is collected.
                        if (ci.getRemoteAddress().equals(connection)) {
                            old.add(ci);
                        }
                    }
                    conns.removeAll(old);
                }
            }
            // Closed after the lock is released, like in leaveOverlayGroup.
            closeConnections(old);
        }
    }

    private class SenderGroupJoiner implements RawIPPacketListener {
        private IPV4AddressCache cache = new IPV4AddressCache();

        /**
         * Uses an absolute read, so the frame buffer's position is left unchanged for other
         * listeners.
         */
        public void onNewRawIPPacket(LocalNetworkInterface iface, ByteBuffer frameBuffer) {
            // the destination address is at offset 16 and 4 bytes long
            int destination = frameBuffer.getInt(frameBuffer.position() + IPProtocolConstants.IPV4_DESTINATION_ADDRESS_OFFSET);

            Inet4Address group = cache.lookup(destination);
            // Only multicast destinations count, and each such packet refreshes the group's sender
            // flag through joinSender.
            if (group.isMulticastAddress()) {
                joinState.joinSender(group);
            }
        }
    }

    /**
     * All state changes are synchronized on this object. Its qosInformation holds per-group QoS
     * requirements.
     */
    private class JoinState {
        /**
         * Requirement per group, read on joins and reservations and changed by
         * changeQosReservation.
         */
        private QoSInformation qosInformation = new QoSInformation();
        /**
         * Groups currently reported by IGMP.
         */
        private final Set<InetAddress> groupsJoinedByIGMP = new HashSet();
        /**
         * Groups with local senders, each with a flag cleared by CleanupJob on every pass.
         */
        private final Map<InetAddress, PacketCounter> groupsJoinedBySender = new HashMap();
        private final CleanupJob cleanupJob = new CleanupJob();
        private Thread cleanupThread;

        public synchronized void start() {
            cleanupThread = new Thread(cleanupJob);
            cleanupThread.start();
        }

        public QoSRequirement getQosRequirement(InetAddress group) {
            return qosInformation.getRequirement(group);
        }

        public synchronized void stop() {
            // Null if start was never called, in which case there is nothing to stop.
            if (cleanupThread != null) {
                cleanupThread.interrupt();
            }
        }

        public synchronized void joinIGMP(InetAddress group) {
            // Checked before adding, so the overlay is joined only when neither IGMP nor a sender
            // had the group. Example: with a sender already on g, an IGMP report for g joins
            // nothing new.
            boolean joined = isJoined(group);
            groupsJoinedByIGMP.add(group);

            boolean ret = !joined; // return true if we need to join the group
            if (ret) {
                joinOverlayGroup(group, qosInformation.getRequirement(group));
            }
        }

        public synchronized void leaveIGMP(InetAddress group) {
            groupsJoinedByIGMP.remove(group);

            // The overlay is kept while a local sender still uses the group.
            boolean joined = groupsJoinedBySender.containsKey(group);

            boolean ret = !joined; // true if we need to leave the group
            if (ret) {
                leaveOverlayGroup(group);
            }
        }

        public synchronized void joinSender(InetAddress group) {
            // Each packet to a joined group only sets its flag; the overlay is joined only when
            // the group was joined by neither source.
            boolean joined = isJoined(group);
            PacketCounter counter = groupsJoinedBySender.get(group);
            if (counter == null) {
                counter = new PacketCounter();
                groupsJoinedBySender.put(group, counter);
            }
            counter.sentPacket();

            boolean ret = !joined; // return true if we need to join the group
            if (ret) {
                joinOverlayGroup(group, qosInformation.getRequirement(group));
            }
        }

        private synchronized void leaveSender(InetAddress group) {
            groupsJoinedBySender.remove(group);

            // The overlay is kept while IGMP still reports members.
            boolean joined = groupsJoinedByIGMP.contains(group);

            boolean ret = !joined; // true if we need to leave the group
            if (ret) {
                leaveOverlayGroup(group);
            }
        }

        private synchronized boolean isJoined(InetAddress group) {
            return groupsJoinedByIGMP.contains(group) || groupsJoinedBySender.containsKey(group);
        }

        /**
         * Holds a single flag, not a count: any number of packets between two cleanup passes has
         * the same effect.
         */
        private class PacketCounter {
            private boolean packetsSent;

            private void sentPacket() {
                packetsSent = true;
            }

            /**
             * return true if packets were sent and set the internal counter to false
             */
            public boolean arePacketsSent() {
                // Reading clears the flag, so each cleanup pass asks whether a packet came since
                // the previous pass.
                boolean ret = packetsSent;
                packetsSent = false;
                return ret;
            }
        }

        private class CleanupJob implements Runnable {
            public void run() {
                while (!Thread.interrupted()) {
                    try {
                        // Since the flag is cleared on each pass, a sender group is left 2 to 4
                        // seconds after its last packet: the first pass clears the flag and the
                        // next finds it false.
                        Thread.sleep(2000); // don't do this too frequent
                    } catch (InterruptedException e) {
                        return;
                    }

                    // Holding the JoinState lock keeps joinSender from setting a flag between the
                    // check and the leave.
                    synchronized (JoinState.this) {
                        Set<InetAddress> toLeave = new HashSet();
                        for (InetAddress group : groupsJoinedBySender.keySet()) {
                            PacketCounter counter = groupsJoinedBySender.get(group);
                            if (!counter.arePacketsSent()) {
                                // Groups are collected first because leaveSender removes them from
                                // the map being iterated, which would break the iteration.
                                toLeave.add(group);
                            }
                        }

                        for (InetAddress group : toLeave) {
                            leaveSender(group);
                        }
                    }
                }
            }
        }

        public synchronized void changeQosReservation(InetAddress group, QoSRequirement req) {
            System.out.println("changing " + group.getHostAddress() + " -> " + req);

            QoSRequirement existing = qosInformation.getRequirement(group);
            // Nothing happens when the requirement is unchanged; a group with none yet always
            // takes the new one.
            if (existing == null || !existing.equals(req)) {
                qosInformation.addRequirement(group, req);
             
                // Leaving closes the group's connections, which releases their reservations, so
                // the rejoin reserves again under the new requirement.
                if (isJoined(group)) {
                    // The join waits for the leave's thread, which would else remove the route
                    // and the DHT membership of the new join.
                    final Thread leaving = leaveOverlayGroup(group);
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                leaving.join();
                            } catch (InterruptedException e) {
                                return;
                            }
                            synchronized (JoinState.this) {
                                // Checked again after the wait, since both join sources may have
                                // ended meanwhile; the requirement is read again so the latest one
                                // is used.
                                if (isJoined(group)) {
                                    joinOverlayGroup(group, qosInformation.getRequirement(group));
                                }
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * The routes added by joins and hello messages all live in this core table.
     */
    public MulticastRoutingTable getMulticastRoutingTable() {
        return super.getCore().getRoutingTable();
    }

    /**
     * Runs under the JoinState lock, like the join and leave handling.
     */
    public void changeQoSReservation(InetAddress group, QoSRequirement req) {
        joinState.changeQosReservation(group, req);
    }

}
