/*
 * Anything that can be handed an IPv4 packet to send, together with a routing priority.
 */
package ch.cydarel.iam.mcast.core;

import ch.cydarel.iam.mcast.net.ip.IPV4Packet;

public interface MulticastRoutingDestination {
	public void sendIPV4Packet(IPV4Packet objIPV4, int priority);
}
