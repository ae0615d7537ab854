package ch.cydarel.iam.mcast.net.ip;

import java.nio.ByteBuffer;

/**
 * the packet factory for all unknown protocols.
 * 
 */
public class UnknownIPPacketProtocolFactory implements IPProtocolPacketFactory {

	/**
	 * create instance of UnknownIPPacketProtocolFactory.
	 * 
	 */
	public UnknownIPPacketProtocolFactory() {
		// empty constructor
	}

	public IPV4Packet createPacket(IPV4PacketHeader header, ByteBuffer dataBuffer)
			throws MalformedPacketException {

		return new UnknownIPV4Packet(header, dataBuffer);
	}
}
