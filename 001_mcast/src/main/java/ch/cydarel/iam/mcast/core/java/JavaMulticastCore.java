/*
 * Runs a peer node that accepts and dials TCP peer connections through NIO and relays IPv4
 * multicast packets between those peers and local virtual interfaces, using a routing table keyed
 * by multicast group. connectToPeer queues requests that a daemon connecting thread dials, while a
 * daemon server thread accepts incoming sockets. Both paths go through registerNewConnection,
 * which tracks the connection, notifies status listeners, attaches the shared forwarder and starts
 * it. The forwarder reads TTL and destination from each IPv4 header, takes a copy of that group's
 * entries and sends the packet to every entry except the one it came from. start must precede
 * stop; stop interrupts and joins both threads, then closes a snapshot of the open connections.
 */
package ch.cydarel.iam.mcast.core.java;

import ch.cydarel.iam.mcast.core.ConnectCallback;
import ch.cydarel.iam.mcast.core.ConnectionStatusEventListener;
import ch.cydarel.iam.mcast.core.LocalNetworkInterface;
import ch.cydarel.iam.mcast.core.LocalNetworkInterfaceEventListener;
import ch.cydarel.iam.mcast.core.MulticastCore;
import ch.cydarel.iam.mcast.core.MulticastRoutingDestination;
import ch.cydarel.iam.mcast.core.MulticastRoutingTable;
import ch.cydarel.iam.mcast.core.MulticastRoutingTableEntry;
import ch.cydarel.iam.mcast.core.MulticastRoutingTableListener;
import ch.cydarel.iam.mcast.core.PeerConnection;
import ch.cydarel.iam.mcast.core.PeerConnectionListener;
import ch.cydarel.iam.mcast.net.ip.IPProtocolConstants;
import ch.cydarel.iam.mcast.router.p2p.message.P2PMessage;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * MulticastCore implementation using Java NIO functionality.
 */
public class JavaMulticastCore implements MulticastCore, PeerConnectionListener,
		LocalNetworkInterfaceEventListener {

	/**
	 * max size of the open queue
	 */
	private static final int OPEN_QUEUE_SIZE = 30;

	private static final Log log = LogFactory.getLog(JavaMulticastCore.class);

	/**
	 * Bound by the ServerThread constructor and reported by getServerPort.
	 */
	private final InetSocketAddress address;
	/**
	 * Exposed live through getRoutingTable and read by the forwarder for every packet, so route
	 * changes take effect on the next packet.
	 */
	private final JavaMulticastRoutingTable table = new JavaMulticastRoutingTable();

	/**
	 * Open peer connections. Synchronize on the set itself before access (connections register
	 * from the server and connecting threads, which stop joins while holding this).
	 */
	private final HashSet<JavaPeerConnection> openConnections = new HashSet<JavaPeerConnection>();

	/**
	 * Open virtual network interfaces. Synchronize on this before access.
	 */
	private final HashSet<JavaTapNetworkInterface> openInterfaces = new HashSet<JavaTapNetworkInterface>();

	/**
	 * Notified by index from the server and connecting threads; addConnectionStatusEventListener
	 * skips a listener already present.
	 */
	private final ArrayList<ConnectionStatusEventListener> connectionStatusEventListeners = new ArrayList<ConnectionStatusEventListener>();

	/**
	 * Queue of requested new connections.
	 */
	private final LinkedBlockingQueue<RemoteAddressCallbackPair> openQueue = new LinkedBlockingQueue<RemoteAddressCallbackPair>(
			OPEN_QUEUE_SIZE);

	/**
	 * Thread responsible for dealing with openQueue. <code>null</code> when
	 * stopped.
	 */
	private ConnectingThread connectingThread;

	/**
	 * Thread servicing the listening of this node.
	 */
	private ServerThread serverThread;

	/**
	 * Forwarder responsible, as its name suggests, for forwarding any read
	 * data to appropriate routing destinations.
	 */
	private final DataForwarder forwarder = new DataForwarder();

	/**
	 * Creates a new, basic multicast core, listening for peer connections on
	 * the specified interface.
	 * 
	 * @param address
	 *            the address to listen on
	 */
	public JavaMulticastCore(final InetSocketAddress address) {
		// Rejected here because the server thread later binds to this address.
		if (address == null)
			throw new IllegalArgumentException("address should not be null");
		this.address = address;
	}

	@Override
	public MulticastRoutingTable getRoutingTable() {
		return table;
	}

	@Override
	public List<PeerConnection> getCurrentPeerConnections() {
		synchronized (openConnections) {
			// A copy taken under the set's lock, so callers can iterate while connections register
			// or close.
			return new ArrayList<PeerConnection>(openConnections);
		}
	}

	@Override
	public synchronized LocalNetworkInterface openVirtualInterface(
			final InetAddress interfaceAddress) throws IOException {
		// Listeners are attached before start(), so the first packet the interface reads already
		// reaches the forwarder, and a later shutdown reaches onLocalNetworkInterfaceShutdown.
		final JavaTapNetworkInterface iface = new JavaTapNetworkInterface(
				interfaceAddress);
		iface.addLocalNetworkInterfaceEventListener(this);
		openInterfaces.add(iface);
		iface.addRawIPPacketListener(forwarder);
		iface.start();
		return iface;
	}

	/**
	 * Peer control messages are ignored here; data packets reach the forwarder through
	 * onNewDataMessage instead.
	 */
	@Override
	public void onPeerMessage(final PeerConnection connection,
			final P2PMessage message) {
	}

	@Override
	public synchronized void onPeerConnectionClosed(
			final PeerConnection connection) {
		// Taken inside the core's monitor, the same nesting order stop uses.
		synchronized (openConnections) {
			openConnections.remove(connection);
		}
	}

	@Override
	public void connectToPeer(final InetSocketAddress remotePeer,
			final ConnectCallback callback) {
		try {
			// put blocks while 30 requests are pending until the connecting thread takes one; if
			// interrupted, the request is dropped and its callback is never called.
			openQueue
					.put(new RemoteAddressCallbackPair(remotePeer, callback));
		} catch (final InterruptedException e) {
			log.error(e);
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void addConnectionStatusEventListener(
			final ConnectionStatusEventListener listener) {
		if (!connectionStatusEventListeners.contains(listener))
			connectionStatusEventListeners.add(listener);
	}

	@Override
	public void removeConnectionStatusEventListener(
			final ConnectionStatusEventListener listener) {
		connectionStatusEventListeners.remove(listener);
	}

	private void onConnectFailed(final InetSocketAddress peer,
			final IOException reason) {
		for (int i = 0; i < connectionStatusEventListeners.size(); i++) {
			final ConnectionStatusEventListener listener = connectionStatusEventListeners
					.get(i);
			listener.onPeerConnectFailed(peer, reason);
		}
	}

	private void onNewConnection(final JavaPeerConnection peer) {
		for (int i = 0; i < connectionStatusEventListeners.size(); i++) {
			final ConnectionStatusEventListener listener = connectionStatusEventListeners
					.get(i);
			listener.onNewPeerConnectionOpen(peer);
		}
	}

	@Override
	public synchronized void start() throws IOException {
		// A non-null connectingThread marks the core as running, so a second start throws.
		if (connectingThread != null)
			throw new IllegalStateException("already running");

		// The ServerThread constructor opens and binds the channel, so a bind failure throws
		// IOException from start before the connecting thread exists.
		serverThread = new ServerThread();
		serverThread.start();
		connectingThread = new ConnectingThread();
		connectingThread.start();
	}

	@Override
	public void stop() {
		Iterator<JavaPeerConnection> i;
		HashSet<JavaPeerConnection> open = new HashSet<JavaPeerConnection>();
		synchronized (this) {
			if (connectingThread == null)
				throw new IllegalStateException("not running");

			// Interrupting a thread blocked in accept on an interruptible channel closes the
			// channel and throws ClosedByInterruptException, which ends the server loop.
			serverThread.interrupt();
			try {
				// An interrupt during join is swallowed and the calling thread's interrupt status
				// is not restored.
				serverThread.join();
			} catch (final InterruptedException e) {
			}

			// A connecting thread blocked in take() gets InterruptedException and breaks out of
			// its loop.
			connectingThread.interrupt();
			try {
				connectingThread.join();
			} catch (final InterruptedException e) {
			}
			// Clearing this lets start be called again.
			connectingThread = null;
			synchronized (openConnections) {
				// The copy is closed outside both locks, so the loop stays valid even if closing
				// removes a connection from openConnections through onPeerConnectionClosed.
				open = new HashSet<JavaPeerConnection>(openConnections);
			}
		}
		for (i = open.iterator(); i.hasNext();) {
			final JavaPeerConnection conn = i.next();
			conn.close();
		}
	}

	/**
	 * Keeps one list of entries per group; addRoute keeps at most one entry per destination within
	 * a group. Most methods synchronize on the table instance, and listener callbacks run while
	 * that monitor is held.
	 */
	private class JavaMulticastRoutingTable implements MulticastRoutingTable {

		@Override
		public String toString() {
			final StringBuffer ret = new StringBuffer();
			ret.append("\nMulticastRoutingTable:\n");
			final ArrayList<InetAddress> keys = new ArrayList<InetAddress>(
					destinations.keySet());
			// Orders shorter addresses first (4-byte IPv4 before 16-byte IPv6), then by unsigned
			// bytes; without the 0xff mask, 200 as a signed byte is -56 and would sort before 10.
			Collections.sort(keys, new Comparator<InetAddress>() {
				@Override
				public int compare(final InetAddress o1, final InetAddress o2) {
					final byte[] a1 = o1.getAddress();
					final byte[] a2 = o2.getAddress();
					if (a1.length != a2.length)
						return a1.length - a2.length;
					for (int i = 0; i < a1.length; i++)
						if (a1[i] != a2[i])
							return (a1[i] & 0xff) - (a2[i] & 0xff);
					return 0;
				}

			});
			for (final InetAddress group : keys) {
				ret.append(">");
				ret.append(group.getHostAddress());
				ret.append(": \n");

				for (final MulticastRoutingTableEntry e : destinations
						.get(group)) {
					ret.append("  ");
					ret.append(e);
					ret.append("\n");
				}
			}
			return ret.toString();
		}

		/**
		 * Map of multicast groups and the list of routing entries for every
		 * such group. Synchronize on this before access.
		 */
		private final Map<InetAddress, ArrayList<MulticastRoutingTableEntry>> destinations = new HashMap<InetAddress, ArrayList<MulticastRoutingTableEntry>>();

		private final ArrayList<MulticastRoutingTableListener> listeners = new ArrayList<MulticastRoutingTableListener>();

		/**
		 * Re-adding a destination with the same priority is a no-op; with a different priority the
		 * old entry is removed and the new one appended, and listeners get only an added event.
		 * E.g. list (D,5): add (D,5) leaves it unchanged; add (D,3) gives (D,3).
		 */
		public synchronized void addRoute(final InetAddress multicastGroup,
				final MulticastRoutingDestination destination, final int priority) {
			System.out.println("+++ adding route " + multicastGroup + " -> "
					+ destination);
			ArrayList<MulticastRoutingTableEntry> destinationList = destinations
					.get(multicastGroup);

			if (destinationList == null) {
				destinationList = new ArrayList<MulticastRoutingTableEntry>();
				destinations.put(multicastGroup, destinationList);
			}

			boolean exists = false;
			final MulticastRoutingTableEntry newEntry = new MulticastRoutingTableEntry(
					destination, priority);
			for (final Iterator<MulticastRoutingTableEntry> i = destinationList
					.iterator(); i.hasNext();) {
				final MulticastRoutingTableEntry entry = i.next();
				if (entry.getDestination().equals(destination))
					if (entry.getPriority() != priority) {
						i.remove();
					} else {
						exists = true;
					}
			}
			System.out.println("   exists: " + exists);
			if (!exists) {
				destinationList.add(newEntry);
				onRouteAdded(multicastGroup, newEntry);
			}
		}

		/**
		 * Runs under the table's monitor, so a listener calling back into the table on this thread
		 * proceeds, while other threads wait until all listeners return.
		 */
		private synchronized void onRouteAdded(
				final InetAddress multicastGroup,
				final MulticastRoutingTableEntry entry) {
			for (int i = 0; i < listeners.size(); i++) {
				final MulticastRoutingTableListener mrtl = listeners.get(i);
				mrtl.multicastRouteAdded(this, multicastGroup, entry);
			}
		}

		private synchronized void onRouteRemoved(
				final InetAddress multicastGroup,
				final MulticastRoutingTableEntry entry) {
			for (int i = 0; i < listeners.size(); i++) {
				final MulticastRoutingTableListener mrtl = listeners.get(i);
				mrtl.multicastRouteRemoved(this, multicastGroup, entry);
			}
		}

		@Override
		public synchronized Map<InetAddress, Set<MulticastRoutingTableEntry>> getRoutes() {
			// New map and new sets per group, but the entry objects are shared with the table.
			final HashMap<InetAddress, Set<MulticastRoutingTableEntry>> ret = new HashMap<InetAddress, Set<MulticastRoutingTableEntry>>();
			for (final Iterator<Map.Entry<InetAddress, ArrayList<MulticastRoutingTableEntry>>> i = destinations
					.entrySet().iterator(); i.hasNext();) {
				final Map.Entry<InetAddress, ArrayList<MulticastRoutingTableEntry>> entry = i
						.next();
				final InetAddress multicastGroup = entry.getKey();
				final ArrayList<MulticastRoutingTableEntry> values = entry
						.getValue();
				ret.put(multicastGroup, new HashSet<MulticastRoutingTableEntry>(
						values));
			}
			return ret;
		}

		@Override
		public synchronized Set<MulticastRoutingTableEntry> getDestinations(
				final Inet4Address multicastGroup) {
			final ArrayList<MulticastRoutingTableEntry> ret = destinations
					.get(multicastGroup);
			// An unknown group yields an empty immutable set; otherwise a fresh HashSet, so
			// callers cannot change the table through it.
			return ret == null ? Collections.<MulticastRoutingTableEntry> emptySet()
					: new HashSet<MulticastRoutingTableEntry>(ret);
		}

		/**
		 * A copy, so the forwarder can send along it while routes are added or removed.
		 */
		private synchronized ArrayList<MulticastRoutingTableEntry> getDestinationList(
				final Inet4Address multicastGroup) {
			// Returns null rather than an empty list for an unknown group; doForwardRaw checks for
			// both.
			final ArrayList<MulticastRoutingTableEntry> list = destinations.get(multicastGroup);
			return list == null ? null : new ArrayList<MulticastRoutingTableEntry>(list);
		}

		@Override
		public synchronized void removeRoute(
				final InetAddress multicastGroup,
				final MulticastRoutingDestination destination) {
			final ArrayList<MulticastRoutingTableEntry> destinationList = destinations
					.get(multicastGroup);
			// An unknown group only logs a warning with a fresh exception to record the caller's
			// stack. A group left with an empty list stays in the map.
			if (destinationList != null)
				removeDestinationFromSet(multicastGroup, destination,
						destinationList);
			else
				JavaMulticastCore.log.warn("trying to remove not-existing route "
						+ multicastGroup + " -> " + destination,
						new RuntimeException());
		}

		/**
		 * Caller must hold the table lock. It removes every entry for the destination but fires
		 * one removal event, for the last match; addRoute's uniqueness makes that the only one.
		 */
		private void removeDestinationFromSet(
				final InetAddress multicastGroup,
				final MulticastRoutingDestination destination,
				final ArrayList<MulticastRoutingTableEntry> destinationList) {
			MulticastRoutingTableEntry removedEntry = null;
			for (final Iterator<MulticastRoutingTableEntry> i = destinationList
					.iterator(); i.hasNext();) {
				final MulticastRoutingTableEntry entry = i.next();
				if (entry.getDestination().equals(destination)) {
					removedEntry = entry;
					i.remove();
				}
			}
			if (removedEntry != null)
				onRouteRemoved(multicastGroup, removedEntry);
		}

		/**
		 * Also drops groups left empty, unlike removeRoute.
		 */
		@Override
		public synchronized void removeDestination(
				final MulticastRoutingDestination destinationToRemove) {
			for (final Iterator<Map.Entry<InetAddress, ArrayList<MulticastRoutingTableEntry>>> i = destinations
					.entrySet().iterator(); i.hasNext();) {
				final Map.Entry<InetAddress, ArrayList<MulticastRoutingTableEntry>> entry = i
						.next();
				final InetAddress group = entry.getKey();
				final ArrayList<MulticastRoutingTableEntry> dsts = entry
						.getValue();
				removeDestinationFromSet(group, destinationToRemove, dsts);
				if (dsts.isEmpty())
					i.remove();
			}
		}

		@Override
		public synchronized boolean hasRoutesForGroup(
				final InetAddress multicastGroup) {
			final ArrayList<MulticastRoutingTableEntry> dsts = destinations
					.get(multicastGroup);
			// A group with an empty list counts as having no routes, the same as an absent group.
			if (dsts == null)
				return false;
			return !dsts.isEmpty();
		}

		@Override
		public synchronized void addMulticastRoutingTableListener(
				final MulticastRoutingTableListener listener) {
			if (!listeners.contains(listener))
				listeners.add(listener);
		}

		@Override
		public synchronized void removeMulticastRoutingTableListener(
				final MulticastRoutingTableListener listener) {
			listeners.remove(listener);
		}

		@Override
		public synchronized boolean hasRoute(final InetAddress group,
				final MulticastRoutingDestination destination) {
			if (!destinations.containsKey(group))
				return false;
			for (final MulticastRoutingTableEntry entry : destinations.get(group))
				if (entry.getDestination().equals(destination))
					return true;
			return false;
		}

		@Override
		public synchronized int getMaxPriority(final InetAddress group) {
			// Yields the smallest priority number in the group, e.g. 5, 2, 7 gives 2; an unknown
			// group or empty list gives Integer.MAX_VALUE.
			int min = Integer.MAX_VALUE;
			final ArrayList<MulticastRoutingTableEntry> destinationPriorityList = destinations
					.get(group);
			if (destinationPriorityList != null)
				for (int i = 0; i < destinationPriorityList.size(); i++) {
					final MulticastRoutingTableEntry entry = destinationPriorityList
							.get(i);
					min = Math.min(min, entry.getPriority());
				}
			else
				JavaMulticastCore.log
						.warn("trying to determine maximum for an empty group "
								+ group);
			return min;
		}

		@Override
		public int getMaxPriority(final InetAddress group,
				final MulticastRoutingDestination destination) {
			// Skips the given destination's own entry unless the group holds at most one entry,
			// and never exceeds PRIORITY_LOW. E.g. (A,3),(B,1) queried for B gives
			// min(PRIORITY_LOW, 3); a lone (B,1) gives min(PRIORITY_LOW, 1).
			int min = PRIORITY_LOW;
			final ArrayList<MulticastRoutingTableEntry> destinationSet = destinations
					.get(group);
			final boolean single = destinationSet == null
					|| destinationSet.size() <= 1;
			if (destinationSet != null)
				for (final Iterator<MulticastRoutingTableEntry> i = destinationSet
						.iterator(); i.hasNext();) {
					final MulticastRoutingTableEntry entry = i.next();
					if (single || !entry.getDestination().equals(destination))
						min = Math.min(min, entry.getPriority());
				}
			else
				JavaMulticastCore.log
						.warn("trying to determine maximum for an empty group "
								+ group);
			return min;
		}
	}

	/**
	 * Runs on the server or connecting thread. Status listeners see the connection before the
	 * forwarder is attached and before start(), so they are told of it before its data is
	 * forwarded.
	 */
	private void registerNewConnection(final JavaPeerConnection newConn) {
		newConn.addPeerMessageListener(this);
		synchronized (openConnections) {
			openConnections.add(newConn);
		}
		onNewConnection(newConn);
		newConn.addDataMessageListener(forwarder);
		newConn.start();
	}

	private class ConnectingThread extends Thread {
		public ConnectingThread() {
			super("Connecting Thread");
			setDaemon(true);
		}

		@Override
		public void run() {
			// The loop ends either here, because interrupted() reports and clears the flag, or
			// when take() throws.
			while (!interrupted()) {
				InetSocketAddress peerAddress = null;
				RemoteAddressCallbackPair pair;
				try {
					pair = openQueue.take();
				} catch (final InterruptedException e1) {
					log.error(e1);
					break;
				}
				try {
					// Blocking connect; an interrupt during it raises ClosedByInterruptException,
					// an IOException, which is reported as a failed connect and leaves the
					// interrupt flag set for the loop check.
					final SocketChannel channel = SocketChannel
							.open(pair.getRemoteAddress());
					final JavaPeerConnection newConn = new JavaPeerConnection(
							channel);
					registerNewConnection(newConn);
					// The callback runs after registration, so the connection it receives is
					// already started.
					pair.getCallback().connectionOpen(newConn);
				} catch (final IOException e) {
					if (log.isDebugEnabled())
						log.debug(e);
					onConnectFailed(pair.getRemoteAddress(), e);
					pair.getCallback().connectFailed(pair.getRemoteAddress(), e);
				} catch (final RuntimeException re) {
					re.printStackTrace();
				}
			}
		}
	}

	private class ServerThread extends Thread {
		private final ServerSocketChannel serverChannel;

		public ServerThread() throws IOException {
			super("Accepting P2P Connections");
			setDaemon(true);
			// Opened and bound on the thread calling start, not on this thread.
			serverChannel = ServerSocketChannel.open();
			serverChannel.socket().bind(JavaMulticastCore.this.address);
		}

		@Override
		public void run() {
			try {
				while (!interrupted()) {
					final SocketChannel newSocket = serverChannel.accept();
					registerNewConnection(new JavaPeerConnection(newSocket));
				}
			} catch (final ClosedByInterruptException e) {
			} catch (final IOException e) {
				log.warn(e);
			} finally {
				try {
					// Runs on every exit path; closing an already closed channel has no effect.
					serverChannel.close();
				} catch (final IOException e) {
					log.warn(e);
				}
			}
		}
	}

	/**
	 * Peer data messages and interface packets both end up in doForwardRaw, with their origin
	 * passed as the source.
	 */
	public class DataForwarder implements DataMessageListener,
			RawIPPacketListener {

		/**
		 * Turns the raw 32-bit header destination into the Inet4Address key the routing table
		 * uses.
		 */
		private IPV4AddressCache addressCache = new IPV4AddressCache();

		/**
		 * Forwards multicast to peers.
		 * 
		 * @param packet
		 *            the packet to be forwarded
		 */
		private void doForwardRaw(final ByteBuffer packet,
				final MulticastRoutingDestination source) {
			// too short for an IPv4 header
			if (packet.remaining() < 20)
				return;

			// Read at an absolute index, so the buffer position is unchanged; TTL 0 or 1 is
			// dropped, while e.g. 64 is forwarded.
			final int ttl = packet.get(packet.position() + IPProtocolConstants.IPV4_TTL_OFFSET) & 0xff;
			if (ttl < 2)
				return;

			final int dstAddr = packet.getInt(packet.position() + IPProtocolConstants.IPV4_DESTINATION_ADDRESS_OFFSET);
			final Inet4Address destinationAddress = addressCache.lookup(dstAddr);

			// A copy, so sends happen without holding the table lock.
			final ArrayList<MulticastRoutingTableEntry> destinations = table
					.getDestinationList(destinationAddress);

			// Each send may consume the buffer, so position and limit are reset before every
			// destination to hand each one the whole packet.
			final int origPosition = packet.position();
			final int origLimit = packet.limit();
			if (destinations != null && !destinations.isEmpty())
				for (int i = 0; i < destinations.size(); i++) {
					final MulticastRoutingTableEntry entry = destinations
							.get(i);
					final int priority = entry.getPriority();
					// Every entry reached here must be a JavaMulticastRoutingDestination,
					// otherwise the cast throws ClassCastException.
					final JavaMulticastRoutingDestination destination = (JavaMulticastRoutingDestination) entry
							.getDestination();
					// Not echoed back to its origin: a packet from an interface is not returned to
					// that interface, nor one from a peer to that peer.
					if (!source.equals(destination)) {
						packet.position(origPosition);
						packet.limit(origLimit);
						destination.sendRawIPV4Packet(packet, priority);
					}
				}
		}

		@Override
		public void onPeerConnectionClosed(final PeerConnection connection) {
		}

		@Override
		public void onNewRawIPPacket(final LocalNetworkInterface iface,
				final ByteBuffer packet) {
			doForwardRaw(packet, iface);
		}

		@Override
		public void onNewDataMessage(final JavaPeerConnection source,
				final ByteBuffer message) {
			doForwardRaw(message, source);
		}

	}

	@Override
	public synchronized void onLocalNetworkInterfaceShutdown(
			final LocalNetworkInterface iface) {
		// Called by an interface through the listener registered in openVirtualInterface.
		openInterfaces.remove(iface);

	}

	/**
	 * Created by connectToPeer and consumed one at a time by ConnectingThread.
	 */
	private static class RemoteAddressCallbackPair {
		private final InetSocketAddress remoteAddress;
		private final ConnectCallback callback;

		public RemoteAddressCallbackPair(
				final InetSocketAddress remoteAddress,
				final ConnectCallback callback) {
			this.remoteAddress = remoteAddress;
			this.callback = callback;
		}

		public ConnectCallback getCallback() {
			return callback;
		}

		public InetSocketAddress getRemoteAddress() {
			return remoteAddress;
		}
	}

	public int getServerPort() {
		// The port given to the constructor; if that was 0 this returns 0, not the port actually
		// bound.
		return address.getPort();
	}

}
