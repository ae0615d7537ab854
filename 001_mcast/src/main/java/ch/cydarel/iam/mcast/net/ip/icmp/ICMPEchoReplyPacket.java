/*
 * Echo reply: same layout as the echo request but with type 0 and code 0, built either from a
 * given identifier, sequence number and payload or parsed from a received buffer.
 */
package ch.cydarel.iam.mcast.net.ip.icmp;

import ch.cydarel.iam.mcast.net.ip.IPV4PacketHeader;
import ch.cydarel.iam.mcast.net.ip.MalformedPacketException;

import java.nio.ByteBuffer;

public class ICMPEchoReplyPacket extends AbstractEchoReplyPacket {

    public ICMPEchoReplyPacket(short identifier, short sequenceNumber, byte[] data) {
        super((byte)0, (byte)0, identifier, sequenceNumber, data);
    }

    public ICMPEchoReplyPacket(IPV4PacketHeader header, ByteBuffer data) throws MalformedPacketException {
        super((byte)0, (byte)0, header, data);
    }
}
