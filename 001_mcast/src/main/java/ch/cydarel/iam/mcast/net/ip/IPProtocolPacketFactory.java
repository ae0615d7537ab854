package ch.cydarel.iam.mcast.net.ip;

import java.nio.ByteBuffer;

public interface IPProtocolPacketFactory {
	/**
	 * creates a specific packet based on the given data
	 * 
	 * @param header the parsed IPV4-Packet-header
	 * @param dataBuffer the buffer containing the data, the position
	 * must be set at the beginning of the data
	 * @return the newly created packet
	 * @throws MalformedPacketException if the packet is not in accordance with the rfc 
	 */
	public IPV4Packet createPacket(IPV4PacketHeader header, ByteBuffer dataBuffer)
		throws MalformedPacketException;
}
