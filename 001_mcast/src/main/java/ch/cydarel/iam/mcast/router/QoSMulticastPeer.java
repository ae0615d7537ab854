/*
 * Keeps this host in multicast groups over a peer-to-peer overlay, reserving QoS for each overlay
 * link. Local interest in a group is reported to JoinState in two ways: IGMP membership changes
 * from the virtual interface, and multicast packets that local hosts send through it. When a group
 * gains its first reason, it is routed to the local interface and, unless this host is the master,
 * a connection to the master is opened and retried until it succeeds. The connection callback asks
 * the master for a route, reserves resources both ways and records the connection in
 * overlayConnections. MulticastFilter handles route messages from other peers, and when a
 * connection closes it releases the reservations and reconnects. overlayConnections is guarded by
 * its own monitor and JoinState by its instance monitor.
 */
package ch.cydarel.iam.mcast.router;

import ch.cydarel.iam.mcast.core.ConnectCallback;
import ch.cydarel.iam.mcast.core.LocalNetworkInterface;
import ch.cydarel.iam.mcast.core.MulticastRoutingDestination;
import ch.cydarel.iam.mcast.core.MulticastRoutingTable;
import ch.cydarel.iam.mcast.core.MulticastRoutingTableEntry;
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
import ch.cydarel.iam.mcast.router.p2p.message.mcast.AddRouteMessage;
import ch.cydarel.iam.mcast.router.p2p.message.mcast.OpenMessage;
import ch.cydarel.iam.mcast.router.p2p.message.mcast.RemoveRouteMessage;
import ch.cydarel.iam.mcast.router.qos.QoSInformation;
import ch.cydarel.iam.mcast.router.qos.QoSRequirement;
import ch.cydarel.iam.mcast.router.qos.QoSReservationService;
import ch.cydarel.iam.mcast.router.qos.QosReservationException;
import ch.cydarel.iam.mcast.router.qos.ReservedResources;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QoSMulticastPeer implements MulticastMembershipChangeEventListener {

	/**
	 * Delay in milliseconds before a failed connection to the master is tried again.
	 */
	private final static long RECONNECT_TIMEOUT = 1000;

	private static final Log log = LogFactory.getLog(QoSMulticastPeer.class);

	private final PeerInstance peerInstance;

	/**
	 * Compared with every local interface address in isMasterNode to decide whether this host is
	 * the master.
	 */
	private final InetSocketAddress masterNode;

	/**
	 * Taken from the core; maps each group to its set of destination entries, which can be the
	 * local interface or peer connections.
	 */
	private final MulticastRoutingTable routingTable;

	private final MulticastFilter multicastFilter;

	private final JavaMulticastCore core;

	/**
	 * Null until openVirtualInterface runs, which RandomAddressFilter.start triggers; join and
	 * leave use it as the local route destination.
	 */
	private LocalNetworkInterface localInterface;

	private final QoSInformation qosInfo;
	private final QoSReservationService reservationService;

	/**
	 * A daemon timer, so pending reconnect tasks do not keep the JVM running; stop cancels it.
	 */
	private final Timer timer = new Timer("QoSMulticastPeer Timer", true);

	/**
	 * Stays false until start has checked the local addresses.
	 */
	private boolean isMaster;

	private JoinState joinState = new JoinState();

	/**
	 * Links each overlay connection to its group and reservations; written from connect callbacks,
	 * filter callbacks and changeQoSReservation, so always accessed inside
	 * synchronized(overlayConnections).
	 */
	Map<ConnectionInformation, GroupAndResources> overlayConnections = new HashMap<ConnectionInformation, GroupAndResources>();

	/**
	 * Only builds the core and registers the filters; nothing runs until start.
	 */
	public QoSMulticastPeer(InetSocketAddress localAddress, InetSocketAddress masterNode, Inet4Address interfaceAddress, QoSInformation qosInfo, QoSReservationService reservationService)
		throws IOException {
		this.masterNode = masterNode;
		this.qosInfo = qosInfo;
		this.reservationService = reservationService;

		// open a core instance
		core = new JavaMulticastCore(localAddress);

		// get the multicast routing table from the core
		routingTable = core.getRoutingTable();

		peerInstance = new PeerInstance(core);
		peerInstance.addMessageFilter(new KeepAliveFilter());

		multicastFilter = new MulticastFilter();
		peerInstance.addMessageFilter(multicastFilter);

		peerInstance.addMessageFilter(new RandomAddressFilter());
	}

	/**
	 * Opens the tap interface and wires it up: its IGMP process reports membership changes to this
	 * peer, and a raw packet listener turns outgoing multicast traffic into sender joins.
	 */
	private void openVirtualInterface(Inet4Address interfaceAddress) throws IOException {
		if (localInterface != null) {
			log.error("trying to initialize already initialized local interface");
		}

		// initialize and open a virtual interface
		LocalNetworkInterface iface = core.openVirtualInterface(interfaceAddress);

		// and start the IGMP process
		IGMPProcess igmpProcess = new IGMPProcess(iface);
		igmpProcess.addMulticastMembershipChangeEventListener(this);
		igmpProcess.start();

		((JavaTapNetworkInterface) iface).addRawIPPacketListener(new SenderGroupJoiner());

		// Assigned only after the listeners are attached.
		localInterface = iface;
	}

	public void start() throws IOException {
		// first start the core and the peer instance and join state
		core.start();
		peerInstance.start();
		joinState.start();

		// Set after the core and peer instance are running; connectToMaster and leaveOverlayGroup
		// read it.
		isMaster = isMasterNode();
	}

	private boolean isMasterNode() throws SocketException {
		boolean isMaster = false;
		Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
		while (interfaces.hasMoreElements()) {
			NetworkInterface ni = (NetworkInterface) interfaces.nextElement();

			Enumeration addresses = ni.getInetAddresses();
			while (addresses.hasMoreElements()) {
				InetAddress address = (InetAddress) addresses.nextElement();
				isMaster |= address.equals(masterNode.getAddress());
			}
		}
		return isMaster;
	}

	/**
	 * The timer is cancelled first, so no reconnect task fires after shutdown begins.
	 */
	public void stop() throws IOException {
		timer.cancel();
		peerInstance.stop();
		core.stop();
		joinState.stop();
	}

	/**
	 * IGMP callback: each added group goes to joinIGMP and each removed group to leaveIGMP.
	 */
	public void onMembershipStateChanged(MulticastMembershipChangeEnvent evt) {
		Iterator addedGroups = evt.getAddedGroups().iterator();
		while (addedGroups.hasNext()) {
			InetAddress group = (InetAddress) addedGroups.next();
			joinState.joinIGMP(group);
		}

		Iterator removedGroups = evt.getRemovedGroups().iterator();
		while (removedGroups.hasNext()) {
			InetAddress group = (InetAddress) removedGroups.next();
			joinState.leaveIGMP(group);
		}
	}

	private void leaveOverlayGroup(InetAddress group) {
		// The local route goes first, so the reconnect that follows a closed connection does not
		// join the group again.
		routingTable.removeRoute(group, localInterface);
		// On the master, the group's peer connections are other peers' routes and are kept.
		// Elsewhere, each peer connection still routed for the group is the link to the master and
		// is closed.
		if (!isMaster && routingTable.getRoutes().get(group) != null) {
			Set<MulticastRoutingTableEntry> destinations = routingTable.getRoutes().get(group);
			for (MulticastRoutingTableEntry ent : destinations) {
				MulticastRoutingDestination dst = ent.getDestination();
				if (dst instanceof PeerConnection) {
					PeerConnection pc = (PeerConnection) dst;
					pc.close();
				}
			}
		}
	}

	/**
	 * True while the group has any route entry at all, local or peer.
	 */
	private boolean stillSubscribed(final InetAddress group) {
		return routingTable.getRoutes().get(group) != null && !routingTable.getRoutes().get(group).isEmpty();
	}

	/**
	 * True when any route entry for the group is a peer connection; this stops a second master
	 * connection from being opened for the group.
	 */
	private boolean masterConnected(final InetAddress group) {
		Set<MulticastRoutingTableEntry> entries = routingTable.getRoutes().get(group);
		if (entries == null) {
			return false;
		}
		for (MulticastRoutingTableEntry ent : entries) {
			if (ent.getDestination() instanceof PeerConnection) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The local route is added before connecting, so stillSubscribed holds when the connect
	 * callback checks it.
	 */
	private void joinOverlayGroup(InetAddress group, QoSRequirement requirement) {
		// route the group to the local interface
		routingTable.addRoute(group, localInterface, MulticastRoutingTable.PRIORITY_MEDIUM);
		// connect to the master
		connectToMaster(group);
	}

	/**
	 * Does nothing on the master or when a peer connection for the group already exists. Otherwise
	 * it connects asynchronously, and the callback does the rest.
	 */
	private void connectToMaster(final InetAddress group) {
		if (!isMaster && !masterConnected(group)) {
			RouterUtil.performanceLog("OVERLAY", "connection to master for " + group.getHostAddress());
			System.out.println("connecting to " + masterNode + "...");
			peerInstance.connectTo(masterNode, new ConnectCallback() {
				public void connectFailed(InetSocketAddress remoteAddress, IOException reason) {
					System.out.println("connecting to " + masterNode + " failed, reason: " + reason);
					// The same callback is passed to each retry, so failures keep rescheduling one
					// second apart until a connection opens or the group is no longer routed.
					final ConnectCallback callback = this;
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							if (stillSubscribed(group)) {
								System.out.println("reconnecting to " + masterNode + " for " + group.getHostAddress());
								peerInstance.connectTo(masterNode, callback);
							} else {
								System.out.println("cancelling connecting to master for " + group);
							}
						}
					}, RECONNECT_TIMEOUT);
				}

				public void connectionOpen(PeerConnection conn) {
					RouterUtil.performanceLog("OVERLAY", "connected to master for " + group.getHostAddress());
					// Checked again because the group may have been left, or another master
					// connection opened, while this connect was in progress.
					if (stillSubscribed(group) && !masterConnected(group)) {
						// send the open message
						conn.sendMessage(new OpenMessage((short) 0));
						// ask the master to add a route for the group to us
						conn.sendMessage(new AddRouteMessage(group, MulticastRoutingTable.PRIORITY_MEDIUM));
						// add this connection to the multicast routing table
						routingTable.addRoute(group, conn, MulticastRoutingTable.PRIORITY_MEDIUM);
						System.out.println("connected to " + masterNode);
						System.out.println("routing table: " + routingTable);

						QoSRequirement req = qosInfo.getRequirement(group);
						ConnectionInformation ci = conn.getConnectionInformation();

						// If the forward reservation throws, the backward one is never tried and
						// both stay null. If only the backward one throws, the forward one is
						// kept. The entry is stored either way.
						ReservedResources forw = null, backw = null;
						try {
							forw = reservationService.reserveResources(ci.getLocalAddress(), ci.getRemoteAddress(), req);
							backw = reservationService.reserveResources(ci.getRemoteAddress(), ci.getLocalAddress(), req);
						} catch (QosReservationException e) {
							log.warn(e);
						}

						synchronized (overlayConnections) {
							overlayConnections.put(conn.getConnectionInformation(), new GroupAndResources(group, forw, backw));
						}
					} else {
						System.out.println("not subscribed anymore, disconnecting");
						conn.close();
					}
				}
			});
		}
	}

	/**
	 * Holds the group served by one overlay connection and its reservation in each direction;
	 * either reservation may be null if it failed or was never made.
	 */
	private static class GroupAndResources {

		private final InetAddress group;
		private ReservedResources forwards, backwards;

		public GroupAndResources(InetAddress group, ReservedResources forwards, ReservedResources backwards) {
			this.group = group;
			this.forwards = forwards;
			this.backwards = backwards;
		}

		public ReservedResources getBackwards() {
			return backwards;
		}

		public ReservedResources getForwards() {
			return forwards;
		}

		public InetAddress getGroup() {
			return group;
		}

		public void setForwards(ReservedResources resources) {
			this.forwards = resources;
		}

		public void setBackwards(ReservedResources resources) {
			this.backwards = resources;
		}
	}

	/**
	 * The filter that handles linking between the groups and the data channel
	 */
	public class MulticastFilter implements P2PMessageFilter {

		private P2PMessageFilterContext context;

		/**
		 * Consumes open, add-route and remove-route messages by returning true; any other message
		 * returns false.
		 */
		public boolean handleMessage(ConnectionInformation peerAddress, P2PMessage message) {
			System.out.println("received message: " + message);

			// Accepted without any action.
			if (message instanceof OpenMessage) {
				OpenMessage open = (OpenMessage) message;

				return true;
			} else if (message instanceof AddRouteMessage) {
				AddRouteMessage addRoute = (AddRouteMessage) message;

				InetAddress group = addRoute.getGroupAddress();

				// get the connection
				PeerConnection pc = peerInstance.getConnectionFor(peerAddress);

				// An incoming connection is recorded with no reservations, so closing it later
				// still triggers connectToMaster for its group. A later add-route from the same
				// peer replaces the recorded group.
				synchronized (overlayConnections) {
					overlayConnections.put(peerAddress, new GroupAndResources(group, null, null));
				}

				// With no connection found, only the warning is logged, but the overlayConnections
				// entry above stays.
				if (pc != null) {
					// add this piece of information to the routing table
					routingTable.addRoute(group, pc, addRoute.getPriority());
					System.out.println("new routing table: " + routingTable);
				} else {
					if (log.isWarnEnabled()) {
						log.warn("could not find remote peer data address for the peer " + peerAddress);
					}
				}

				return true;
			} else if (message instanceof RemoveRouteMessage) {
				// Only the route is removed; the connection stays in overlayConnections.
				RemoveRouteMessage removeRoute = (RemoveRouteMessage) message;

				InetAddress group = removeRoute.getGroupAddress();

				// get the connection
				PeerConnection pc = peerInstance.getConnectionFor(peerAddress);

				if (pc != null) {
					routingTable.removeRoute(group, pc);
					System.out.println("new routing table: " + routingTable);
				} else {
					if (log.isWarnEnabled()) {
						log.warn("could not find remote peer data address for the peer " + peerAddress);
					}
				}

				return true;
			} else {
				return false;
			}
		}

		public void onNewPeerConnection(ConnectionInformation peerAddress) {
			System.out.println("new peer connection: " + peerAddress);
		}

		/**
		 * Releases the closed connection's reservations, removes it from every group's routes,
		 * then calls connectToMaster for its group. That reconnects only if no peer connection
		 * remains, and the callback closes the new link if the group is no longer routed.
		 */
		public void onPeerConnectionClosed(ConnectionInformation peerAddress) {
			GroupAndResources groupAndResources;

			synchronized (overlayConnections) {
				groupAndResources = overlayConnections.remove(peerAddress);
			}

			if (groupAndResources != null) {
				if (groupAndResources.getForwards() != null) {
					groupAndResources.getForwards().releaseResources();
				}
				if (groupAndResources.getBackwards() != null) {
					groupAndResources.getBackwards().releaseResources();
				}

				// May be null if the peer instance has already dropped the connection, in which
				// case the routes are left as they are.
				PeerConnection pc = peerInstance.getConnectionFor(peerAddress);
				if (pc != null) {
					routingTable.removeDestination(pc);
				}
				connectToMaster(groupAndResources.getGroup());
			} else {
				log.warn("closed connection " + peerAddress + " for unknown group");
			}
		}

		public void setContext(P2PMessageFilterContext context) {
			this.context = context;
		}

		public void start() {
			System.out.println("multicast filter ready");
		}

		public void stop() {
		}
	}

	/**
	 * Opens the virtual interface with a random 10.x.x.x address when started.
	 */
	private class RandomAddressFilter implements P2PMessageFilter {

		private P2PMessageFilterContext ctx;
		private Random random = new Random();

		public boolean handleMessage(ConnectionInformation peerAddress, P2PMessage message) {
			return false;
		}

		public void onNewPeerConnection(ConnectionInformation peerAddress) {
		}

		public void onPeerConnectionClosed(ConnectionInformation peerAddress) {
		}

		public void setContext(P2PMessageFilterContext context) {
			ctx = context;
		}

		public void start() {
			byte[] addressArray = new byte[]{10, (byte) random.nextInt(255), (byte) random.nextInt(255), (byte) random.nextInt(255)};

			Inet4Address address = null;
			try {
				address = (Inet4Address) InetAddress.getByAddress(addressArray);
			} catch (UnknownHostException e) {
				throw new RuntimeException("this should never happend", e);
			}

			try {
				openVirtualInterface(address);
			} catch (IOException e) {
				throw new RuntimeException("could not open interface", e);
			}
		}

		public void stop() {
		}
	}

	public MulticastRoutingTable getMulticastRoutingTable() {
		return routingTable;
	}

	/**
	 * Stores the new requirement only if it is not equal to the current one, then re-reserves for
	 * every overlay connection serving the group. A null old requirement counts as a change.
	 */
	public void changeQoSReservation(InetAddress group, QoSRequirement req) {
		QoSRequirement oldReq = qosInfo.getRequirement(group);

		System.out.println("changing QoS for " + group.getHostAddress() + " oldQoS: " + oldReq + " new QoS: " + req);
		if (!req.equals(oldReq)) {
			//   modify reservations
			qosInfo.addRequirement(group, req);

			// The lock is held across every reservation call in the loop.
			synchronized (overlayConnections) {
				for (Map.Entry<ConnectionInformation, GroupAndResources> ent : overlayConnections.entrySet()) {
					System.out.println("entry: " + ent.getKey() + " " + ent.getValue().getGroup());
					System.out.println("group: " + group);
					if (group.equals(ent.getValue().getGroup())) {
						System.out.println("bingo!");
						ConnectionInformation ci = ent.getKey();
						GroupAndResources gar = ent.getValue();

						changeReservation(group, req, ci, gar);
					}
				}
			}
		} else {
			log.info("requirements are equal");
		}
	}

	/**
	 * Both old reservations are released before new ones are requested, so a failed request leaves
	 * that direction with null. Forward runs from the local address to the remote one, backward
	 * the other way.
	 */
	private void changeReservation(InetAddress group, QoSRequirement req, ConnectionInformation ci, GroupAndResources gar) {
		// connections accepted on the server port are left unchanged
		if (ci.getLocalAddress().getPort() != core.getServerPort()) {
			if (gar.getForwards() != null) {
				gar.getForwards().releaseResources();
			}
			if (gar.getBackwards() != null) {
				gar.getBackwards().releaseResources();
			}

			try {
				RouterUtil.performanceLog("RESERVE", "reserving forwards QoS for " + group.getHostAddress());
				gar.setForwards(reservationService.reserveResources(ci.getLocalAddress(), ci.getRemoteAddress(), req));
				RouterUtil.performanceLog("RESERVE", "reserved forwards QoS for " + group.getHostAddress());
			} catch (QosReservationException e) {
				gar.setForwards(null);
				log.error(e);
			}

			try {
				RouterUtil.performanceLog("RESERVE", "reserving backwards QoS for " + group.getHostAddress());
				gar.setBackwards(reservationService.reserveResources(ci.getRemoteAddress(), ci.getLocalAddress(), req));
				RouterUtil.performanceLog("RESERVE", "reserved backwards QoS for " + group.getHostAddress());
			} catch (QosReservationException e) {
				log.error(e);
				gar.setBackwards(null);
			}
		}
	}

	private class SenderGroupJoiner implements RawIPPacketListener {

		private IPV4AddressCache cache = new IPV4AddressCache();

		public void onNewRawIPPacket(LocalNetworkInterface iface, ByteBuffer frameBuffer) {
			// destination address field of the IPv4 header
			int destination = frameBuffer.getInt(frameBuffer.position() + IPProtocolConstants.IPV4_DESTINATION_ADDRESS_OFFSET);
			Inet4Address group = cache.lookup(destination);
			if (group.isMulticastAddress()) {
				joinState.joinSender(group);
			}
		}
	}

	/**
	 * Tracks two reasons for membership: IGMP joins and recent sending. The overlay group is
	 * joined when the first reason appears and left when neither remains. Every method that reads
	 * or changes the two collections synchronizes on this object.
	 */
	private class JoinState {

		/**
		 * A separate instance from the peer's qosInfo; it only supplies the requirement passed to
		 * joinOverlayGroup.
		 */
		private QoSInformation qosInformation = new QoSInformation();
		private final Set<InetAddress> groupsJoinedByIGMP = new HashSet<InetAddress>();
		private final Map<InetAddress, PacketCounter> groupsJoinedBySender = new HashMap<InetAddress, PacketCounter>();
		private final CleanupJob cleanupJob = new CleanupJob();
		private Thread cleanupThread;

		public synchronized void start() {
			cleanupThread = new Thread(cleanupJob);
			cleanupThread.start();
		}

		public QoSRequirement getQosRequirement(final InetAddress group) {
			return qosInformation.getRequirement(group);
		}

		public synchronized void stop() {
			if (cleanupThread != null) {
				cleanupThread.interrupt();
			}
		}

		/**
		 * Joins the overlay only if the group had neither reason before, so repeated IGMP joins do
		 * nothing.
		 */
		public synchronized void joinIGMP(InetAddress group) {
			boolean joined = isJoined(group);

			groupsJoinedByIGMP.add(group);

			boolean ret = !joined;
			if (ret) {
				joinOverlayGroup(group, qosInformation.getRequirement(group));
			}
		}

		/**
		 * Leaves the overlay unless the group still has an active sender, even if it was never
		 * joined through IGMP.
		 */
		public synchronized void leaveIGMP(InetAddress group) {
			groupsJoinedByIGMP.remove(group);

			boolean joined = groupsJoinedBySender.containsKey(group);
			boolean ret = !joined;
			if (ret) {
				leaveOverlayGroup(group);
			}
		}

		/**
		 * Every packet sets the group's flag, and only the first packet of a new membership
		 * triggers a join.
		 */
		public synchronized void joinSender(InetAddress group) {
			boolean joined = isJoined(group);

			PacketCounter counter = groupsJoinedBySender.get(group);
			if (counter == null) {
				counter = new PacketCounter();
				groupsJoinedBySender.put(group, counter);
			}
			counter.sentPacket();

			boolean ret = !joined;
			if (ret) {
				joinOverlayGroup(group, qosInformation.getRequirement(group));
			}
		}

		/**
		 * Leaves the overlay only if no IGMP membership remains.
		 */
		private synchronized void leaveSender(InetAddress group) {
			groupsJoinedBySender.remove(group);

			boolean joined = groupsJoinedByIGMP.contains(group);
			boolean ret = !joined;
			if (ret) {
				leaveOverlayGroup(group);
			}
		}

		private synchronized boolean isJoined(InetAddress group) {
			return groupsJoinedByIGMP.contains(group) || groupsJoinedBySender.containsKey(group);
		}

		/**
		 * Every 10 seconds, drops sender joins that saw no packet since the previous sweep. With
		 * sweeps at 0, 10 and 20 s and a last packet at 1 s, the sweep at 10 s clears the flag and
		 * the sweep at 20 s leaves, 19 s after the packet.
		 */
		private class CleanupJob implements Runnable {

			private static final int SENDER_JOIN_TIMEOUT = 10 * 1000;

			public void run() {
				while (!Thread.interrupted()) {
					// take a nap
					try {
						Thread.sleep(SENDER_JOIN_TIMEOUT);
					} catch (InterruptedException e) {
						// stop interrupts this thread, which ends the loop here or at the loop
						// check.
						return;
					}

					// Groups are collected first and removed afterwards, so the map is not changed
					// while it is being iterated. Holding the JoinState lock keeps joinSender from
					// interleaving.
					synchronized (JoinState.this) {
						Set<InetAddress> toLeave = new HashSet<InetAddress>();
						for (InetAddress group : groupsJoinedBySender.keySet()) {
							PacketCounter counter = groupsJoinedBySender.get(group);
							if (!counter.arePacketsSent()) {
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

		/**
		 * Despite its name it holds only a flag; arePacketsSent returns the flag and clears it.
		 */
		private class PacketCounter {

			private boolean packetsSent;

			private void sentPacket() {
				packetsSent = true;
			}

			public boolean arePacketsSent() {
				boolean ret = packetsSent;
				packetsSent = false;
				return ret;
			}
		}
	}

	/**
	 * Returns the requirement stored in qosInfo, not the resources actually reserved.
	 */
	public QoSRequirement getQosReservation(InetAddress group) {
		return qosInfo.getRequirement(group);
	}
}
