/*
 * Tracks which multicast groups have members on one local interface by listening for IGMP version
 * 1 reports and aging each group with a countdown. Reports reach onIPPacket from the interface and
 * go to put, which resets a group's count and announces groups that are new. The thread from start
 * sends a query, calls updateTable to count every group down and to drop and announce the expired
 * ones, then sleeps DEFAULT_DELAY milliseconds and repeats. put and updateTable share groupTable
 * under this object's lock. Listeners receive MulticastMembershipChangeEnvent objects that name
 * the added and removed groups.
 */
package ch.cydarel.iam.mcast.router;

import ch.cydarel.iam.mcast.core.IPV4PacketListener;
import ch.cydarel.iam.mcast.core.LocalNetworkInterface;
import ch.cydarel.iam.mcast.net.ip.IPProtocolConstants;
import ch.cydarel.iam.mcast.net.ip.IPV4Packet;
import ch.cydarel.iam.mcast.net.ip.igmp.IGMPPacket;
import ch.cydarel.iam.mcast.net.ip.igmp.IGMPV1QueryPacket;
import ch.cydarel.iam.mcast.net.ip.igmp.IGMPV1ReportPacket;
import ch.cydarel.iam.mcast.util.EventListenerCollection;
import ch.cydarel.iam.mcast.util.FireEventMethod;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IGMPProcess implements IPV4PacketListener, Runnable {
	/**
	 * Starting count given to a group on each report; updateTable lowers it by one per pass and
	 * drops the group once it is below 1.
	 */
	public static int DEFAULT_TTL = 2;

	/**
	 * Source address set on every query that run sends.
	 */
	private static final Inet4Address IGMP_ROUTER_ADDRESS;

	/**
	 * Pause in milliseconds between query rounds; each round also ages the table once.
	 */
	public static int DEFAULT_DELAY = 15000;

	private final LocalNetworkInterface iface;

	/**
	 * Created by start and interrupted by stop, so stop only works after start.
	 */
	private Thread myThread;

	/**
	 * TTL given to newly reported groups
	 */
	protected int groupTTL = DEFAULT_TTL;

	/**
	 * <key> is Group-Address <value> is the TTL
	 */
	protected HashMap<InetAddress, Integer> groupTable;

	/**
	 * Notified by fireMulticastMembershipChangeEvent for each added or expired group.
	 */
	private final EventListenerCollection membershipListeners = new EventListenerCollection();
	
	static {
		try {
			// getByAddress with a 4-byte array does not throw UnknownHostException, so the class
			// loads with this address set.
			IGMP_ROUTER_ADDRESS = (Inet4Address) Inet4Address.getByAddress(new byte[] { (byte) 10, (byte) 1, (byte) 1, (byte) 1 });
		} catch (UnknownHostException e) {
			throw new RuntimeException(e);
		}
	}

	private static final Log log = LogFactory.getLog(IGMPProcess.class);

	public IGMPProcess(LocalNetworkInterface iface) {
		groupTable = new HashMap<InetAddress, Integer>();

		this.iface = iface;
		// 2 is the IP protocol number of IGMP
		iface.addIPV4PacketListener(IPProtocolConstants.IGMP, this);
		
		// Checked once at construction, so the logger is attached only if performance logging is
		// on at that moment.
		if(RouterUtil.performLogging()) {
			addMulticastMembershipChangeEventListener(new IGMPEventLogger());
		}
	}

	public void onIPPacket(LocalNetworkInterface iface, IPV4Packet packet) {
		if (packet instanceof IGMPPacket) {
			// Queries are matched first so they take neither branch below; only reports change the
			// table.
			if (packet instanceof IGMPV1QueryPacket) {
				// queries are ignored
			} else if (packet instanceof IGMPV1ReportPacket) {
				IGMPV1ReportPacket report = (IGMPV1ReportPacket) packet;
				Inet4Address groupAddress = report.getGroupAddress();
				// Called for every report, so a repeated report renews the group's count.
				put(groupAddress);
			}
		} else if (log.isWarnEnabled()) {
			log.warn("received non-igmp packet: " + packet);
		}
	}

	public void run() {
		// Thread.interrupted clears the flag, and an interrupt during sleep ends the loop through
		// the catch, so either path stops the thread.
		while (!Thread.interrupted()) {
			try {
				IGMPV1QueryPacket query = new IGMPV1QueryPacket();
				query.setSourceAddress(IGMP_ROUTER_ADDRESS);
				iface.sendIPV4Packet(query, 0);
				updateTable();
				Thread.sleep(DEFAULT_DELAY);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public synchronized void start() {
		myThread = new Thread(this);
		myThread.start();
	}

	public void stop() {
		myThread.interrupt();
	}

	protected void fireMulticastMembershipChangeEvent(Set<InetAddress> newGroups, Set<InetAddress> removedGroups) {
		// One event carries both sets, with this process as source and the interface it watches.
		MulticastMembershipChangeEnvent event = new MulticastMembershipChangeEnvent(this, iface, newGroups, removedGroups);
		membershipListeners.fireEvent(new FireEventMethod() {
			public void fireEvent(EventListener listener, EventObject object) {
				MulticastMembershipChangeEventListener l = (MulticastMembershipChangeEventListener) listener;
				l.onMembershipStateChanged((MulticastMembershipChangeEnvent) object);
			}
		}, event);
	}

	public synchronized void put(final InetAddress inet4address) {
		// Only the first report of a group fires an event; later reports just reset its count
		// below. The event is fired while this lock is held, so listeners run under it.
		if (!groupTable.containsKey(inet4address)) {
			Set<InetAddress> newGroups = Collections.singleton(inet4address);
			Set<InetAddress> removedGroups = Collections.emptySet();
			fireMulticastMembershipChangeEvent(newGroups, removedGroups);
		}

		// The count is reset on every report, whether or not the group was new.
		groupTable.put(inet4address, new Integer(groupTTL));

		if (log.isDebugEnabled()) {
			log.debug("new multicast group address added: " + inet4address.getHostAddress() + " with TTL " + groupTTL);
		}
	}

	/**
	 * Reports whether the group is in the table, whatever count it has left.
	 */
	public boolean check(final Inet4Address inet4address) {
		if (log.isDebugEnabled()) {
			log.debug("checking if " + inet4address.getHostAddress() + " is in multicast group table");
		}

		if (groupTable.containsKey(inet4address)) {
			return true;
		} else {
			return false;
		}
	}

	public void updateTable() {
		if (log.isDebugEnabled()) {
			log.debug("entries in multicast table before update: " + groupTable.size());
		}

		HashSet<InetAddress> removed = new HashSet<InetAddress>();
		// Under the lock of put, which the reports reach from another thread.
		synchronized (this) {
			// Every entry is either removed or lowered by one in a single pass.
			for (Iterator<Map.Entry<InetAddress, Integer>> i = groupTable.entrySet().iterator(); i.hasNext();) {
				Map.Entry<InetAddress, Integer> entry = i.next();
				InetAddress inetAddress = entry.getKey();
				Integer ttl = entry.getValue();

				// With groupTTL 2, a report sets 2; the next passes set 1, then 0, and the third
				// removes it, so with a 15000 ms delay a silent group is dropped 30 to 45 seconds
				// after its last report.
				if (ttl.intValue() < 1) {
					// Removing through the iterator keeps the traversal valid while the map
					// changes.
					i.remove();
					removed.add(inetAddress);
				} else {
					entry.setValue(new Integer(ttl.intValue() - 1));
				}
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("entries in multicast table after update: " + groupTable.size());
		}
		
		Set<InetAddress> empty = Collections.emptySet();
		// The expired groups are announced together, once, and only after the lock is released.
		if(!removed.isEmpty()) {
			fireMulticastMembershipChangeEvent(empty, removed);
		}
	}

	public boolean isEmpty() {
		return groupTable.isEmpty();
	}

	public void addMulticastMembershipChangeEventListener(MulticastMembershipChangeEventListener listener) {
		membershipListeners.addEventListener(listener);
	}

	public void removeMulticastMembershipChangeEventListener(MulticastMembershipChangeEventListener listener) {
		membershipListeners.removeEventListener(listener);
	}
}
