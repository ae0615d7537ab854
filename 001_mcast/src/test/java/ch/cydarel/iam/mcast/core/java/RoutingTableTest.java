/*
 * Checks that the multicast routing table of a JavaMulticastCore bound to an ephemeral loopback
 * port reports a route only for the destination it was added with, and no longer after its
 * removal.
 */
package ch.cydarel.iam.mcast.core.java;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

import ch.cydarel.iam.mcast.core.MulticastRoutingDestination;
import ch.cydarel.iam.mcast.core.MulticastRoutingTable;

public class RoutingTableTest {

	@Test
	public void aRouteIsFoundByItsDestination() throws Exception {
		MulticastRoutingTable table = new JavaMulticastCore(new InetSocketAddress("127.0.0.1", 0)).getRoutingTable();
		InetAddress group = InetAddress.getByName("239.1.2.3");
		// Two separate no-op lambdas are distinct objects, so the table must tell destinations
		// apart per object.
		MulticastRoutingDestination tap = (packet, priority) -> { };
		MulticastRoutingDestination peer = (packet, priority) -> { };
		table.addRoute(group, tap, 20);
		assertTrue(table.hasRoute(group, tap));
		assertFalse(table.hasRoute(group, peer));
		table.removeRoute(group, tap);
		assertFalse(table.hasRoute(group, tap));
	}
}
