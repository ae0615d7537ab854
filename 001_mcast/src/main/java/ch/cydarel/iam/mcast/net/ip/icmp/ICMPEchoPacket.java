/*
 * Echo request: passes type 8 and code 0 to the shared echo base, either for a new packet to send
 * or for one parsed from a buffer already past the ICMP header.
 */
package ch.cydarel.iam.mcast.net.ip.icmp;

import ch.cydarel.iam.mcast.net.ip.IPV4PacketHeader;
import ch.cydarel.iam.mcast.net.ip.MalformedPacketException;

import java.nio.ByteBuffer;

public class ICMPEchoPacket extends AbstractEchoReplyPacket {

    public ICMPEchoPacket(short identifier, short sequenceNumber, byte[] data) {

        super((byte)8, (byte)0, identifier, sequenceNumber, data);
    }

    public ICMPEchoPacket(IPV4PacketHeader header, ByteBuffer data) throws MalformedPacketException {
        super((byte)8, (byte)0, header, data);
    }

}
