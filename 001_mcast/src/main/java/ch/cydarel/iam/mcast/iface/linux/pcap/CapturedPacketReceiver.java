/*
 * Callback passed through PacketStream.loop; main's receiver prints each captured packet.
 */
package ch.cydarel.iam.mcast.iface.linux.pcap;

public interface CapturedPacketReceiver {

	public void onCapturedPacket (CapturedPacket capturedPacket);
	
}
