/*
 * Picks the IGMP packet class from the first payload byte and hands the buffer, positioned just
 * after that byte, to the chosen constructor. Each known type needs the 7 remaining bytes of an
 * 8-byte message. Shorter input raises MalformedPacketException instead of a buffer underflow.
 * Unknown types become a raw packet.
 */
package ch.cydarel.iam.mcast.net.ip.igmp;

import ch.cydarel.iam.mcast.net.ip.IPProtocolPacketFactory;
import ch.cydarel.iam.mcast.net.ip.IPV4Packet;
import ch.cydarel.iam.mcast.net.ip.IPV4PacketHeader;
import ch.cydarel.iam.mcast.net.ip.MalformedPacketException;
import ch.cydarel.iam.mcast.net.ip.UnknownIPV4Packet;

import java.nio.ByteBuffer;

public class IGMPProtocolPacketFactory implements IPProtocolPacketFactory {

    public IPV4Packet createPacket(IPV4PacketHeader header, ByteBuffer dataBuffer) throws MalformedPacketException {
	requireRemaining(dataBuffer, 1);
	byte type = dataBuffer.get();
	if(type == 0x11) { // igmp query
	    // Max response byte, 2-byte checksum and the 4-byte group field.
	    requireRemaining(dataBuffer, 7);
	    // The absolute get peeks without moving the position, so the query constructors still read
	    // this byte themselves; 0 means a version 1 query, any other value a version 2 query.
	    byte maxResponseTime = dataBuffer.get( dataBuffer.position() );
	    if(maxResponseTime == 0x00) {
		    return new IGMPV1QueryPacket(header, dataBuffer);
	    } else {
		    return new IGMPV2QueryPacket(header, dataBuffer);
	    }
	} else if(type == 0x12) { // igmp v1 report
	    requireRemaining(dataBuffer, 7);
	    return new IGMPV1ReportPacket(header, dataBuffer);
	} else if(type == 0x16) {
	    requireRemaining(dataBuffer, 7);
	    return new IGMPV2ReportPacket(header, dataBuffer);
	} else if(type == 0x17) {
	    requireRemaining(dataBuffer, 7);
	    return new IGMPV2LeaveGroupPacket(header, dataBuffer);
	}

	System.out.println("unknown type " + type);
	// step back over the type byte so the raw data is complete
	dataBuffer.position(dataBuffer.position() - 1);
	return new UnknownIPV4Packet(header, dataBuffer);
    }

    /**
     * A query with only 5 bytes after the type fails the check for 7 and throws here.
     */
    private static void requireRemaining(ByteBuffer dataBuffer, int length) throws MalformedPacketException {
	if(dataBuffer.remaining() < length) {
	    throw new MalformedPacketException("IGMP packet too short");
	}
    }
}
