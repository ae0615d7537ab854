/*
 * Turns the ICMP payload of a received IPv4 packet into an echo or echo reply object, and keeps
 * any other type as a raw packet.
 */
package ch.cydarel.iam.mcast.net.ip.icmp;

import ch.cydarel.iam.mcast.net.ip.IPProtocolPacketFactory;
import ch.cydarel.iam.mcast.net.ip.IPV4Packet;
import ch.cydarel.iam.mcast.net.ip.IPV4PacketHeader;
import ch.cydarel.iam.mcast.net.ip.MalformedPacketException;
import ch.cydarel.iam.mcast.net.ip.UnknownIPV4Packet;

import java.nio.ByteBuffer;

public class ICMPV4PacketFactory implements IPProtocolPacketFactory {

    public IPV4Packet createPacket(IPV4PacketHeader header, ByteBuffer buffer) throws MalformedPacketException {
	// Type, code and checksum need 4 bytes before any type can be chosen.
	if(buffer.remaining() < 4) {
	    throw new MalformedPacketException("ICMP packet too short");
	}

	byte type = buffer.get();
	byte code = buffer.get();
	short checksum = buffer.getShort();

	switch(type) {
	case 0: return new ICMPEchoReplyPacket(header, buffer);
	case 8: return new ICMPEchoPacket(header, buffer);
	default:
	    // Steps back over the 4 header bytes so the raw packet keeps the whole ICMP message,
	    // header included.
	    buffer.position(buffer.position() - 4);
	    return new UnknownIPV4Packet(header, buffer);
	}
    }
}
