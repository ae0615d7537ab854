package ch.cydarel.iam.mcast.core.java;

import ch.cydarel.iam.mcast.core.LocalNetworkInterface;

import java.nio.ByteBuffer;

public interface RawIPPacketListener {

	/**
	 * Is called if a IP packet was received by the interface.
	 * 
	 * @param iface the interface on which the packet was received
	 * @param packet the raw packet.
	 */
	void onNewRawIPPacket(LocalNetworkInterface iface, ByteBuffer packet);
	
}
