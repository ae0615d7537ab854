/*
 * Contract for a table that maps each multicast group address to a set of destination/priority
 * entries, and that notifies registered listeners of route changes. Entries compare equal only
 * when both destination and priority match, so a set for one group can hold the same destination
 * at several priorities. removeRoute takes no priority and removes one such entry.
 */
package ch.cydarel.iam.mcast.core;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Map;
import java.util.Set;

public interface MulticastRoutingTable {
	/**
	 * A higher priority has the smaller number: HIGH is 10, MEDIUM 20 and LOW 30.
	 */
	public static final int PRIORITY_LOW = 30;
	public static final int PRIORITY_MEDIUM = 20;
	public static final int PRIORITY_HIGH = 10;
	
	public void addRoute(InetAddress group, MulticastRoutingDestination destination, int priority);
	/**
	 * removes one entry with given destination and group.
	 */
	public void removeRoute(InetAddress group, MulticastRoutingDestination destination);
	
	public void removeDestination(MulticastRoutingDestination destination);
	
	public boolean hasRoutesForGroup(InetAddress group);
	
	public boolean hasRoute(InetAddress group, MulticastRoutingDestination destination);
	
	public Map<InetAddress, Set<MulticastRoutingTableEntry>> getRoutes();
	
	public Set<MulticastRoutingTableEntry> getDestinations(Inet4Address multicastGroup);
	
	public int getMaxPriority(InetAddress group);
	
	public void addMulticastRoutingTableListener(MulticastRoutingTableListener listener);
	
	public void removeMulticastRoutingTableListener(MulticastRoutingTableListener listener);
	
	public int getMaxPriority(InetAddress group, MulticastRoutingDestination destination);
}
