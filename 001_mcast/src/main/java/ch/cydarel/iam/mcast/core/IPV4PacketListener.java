/*
 * Callback for an IPv4 packet, passed with the local interface that dispatched it.
 */
package ch.cydarel.iam.mcast.core;

import ch.cydarel.iam.mcast.net.ip.IPV4Packet;

public interface IPV4PacketListener {
	public void onIPPacket(LocalNetworkInterface localNetworkInterface, IPV4Packet packet);
}
