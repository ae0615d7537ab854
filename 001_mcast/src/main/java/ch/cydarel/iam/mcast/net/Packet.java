package ch.cydarel.iam.mcast.net;

import java.nio.ByteBuffer;

/**
 * interface for all (network) packets for the server side of the multicast
 * protocol
 */
public interface Packet {
	/**
	 * serialises the packet into the given bytebuffer
	 * 
	 * @param byteBuffer
	 */
	public void serializePacket(ByteBuffer byteBuffer);

	/**
	 * 
	 * @return the length of the serialized packet
	 */
	public int getPacketLength();
}
