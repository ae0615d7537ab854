/*
 * Callback through which an Ethernet packet is handed to a listener.
 */
package ch.cydarel.iam.mcast.core;

import ch.cydarel.iam.mcast.net.ethernet.EthernetPacket;

public interface EthernetPacketListener {
	public void onEthernetPacket(EthernetPacket packet);
	
}
