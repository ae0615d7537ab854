/*
 * Notified of each route added to or removed from a table, and given the table, the group and the
 * affected entry.
 */
package ch.cydarel.iam.mcast.core;

import java.net.InetAddress;

public interface MulticastRoutingTableListener {
	public void multicastRouteAdded(MulticastRoutingTable multicastRoutingTable, InetAddress group, MulticastRoutingTableEntry entry);
	public void multicastRouteRemoved(MulticastRoutingTable multicastRoutingTable, InetAddress group, MulticastRoutingTableEntry entry);
}
