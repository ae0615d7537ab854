/*
 * Parses a TCP segment from a buffer positioned after the IPv4 header. It reads the ports and
 * checksum from the fixed 20-byte header and skips any options given by the data offset. It builds
 * a TCPPacket only when the payload length implied by the IP header equals what the buffer holds.
 */
package ch.cydarel.iam.mcast.net.ip.tcp;

import ch.cydarel.iam.mcast.net.ip.IPProtocolPacketFactory;
import ch.cydarel.iam.mcast.net.ip.IPV4Packet;
import ch.cydarel.iam.mcast.net.ip.IPV4PacketHeader;
import ch.cydarel.iam.mcast.net.ip.MalformedPacketException;

import java.nio.ByteBuffer;

public class TCPPacketFactory implements IPProtocolPacketFactory {

    public IPV4Packet createPacket(final IPV4PacketHeader header, final ByteBuffer dataBuffer) throws MalformedPacketException {
        if (dataBuffer.remaining() < 20) {
            throw new MalformedPacketException("tcp packet shorter than 20 bytes");
        } else {
            final short sourcePort = dataBuffer.getShort();
            final short destinationPort = dataBuffer.getShort();
            dataBuffer.getInt(); // sequence + ack number
            dataBuffer.getInt();
            // The top four bits of this short give the data offset in 32-bit words: 0x5000 gives 5
            // * 4 = 20 bytes, and 0x8000 gives 8 * 4 = 32 despite the sign, because of the mask.
            final int dataOffset = ((dataBuffer.getShort() >> 12) & 0x0F) * 4;
            // The flags in the short above and the window read here are both discarded.
            dataBuffer.getShort();
            final short checksum = dataBuffer.getShort();
            dataBuffer.getShort(); // urgent pointer
            // Options, if any, fill the header up to the data offset.
            dataBuffer.position(dataBuffer.position() + dataOffset - 20);
            // A total length of 140, an IP header of 20 and a data offset of 20 leave 100 payload
            // bytes.
            final int dataLength = header.getTotalLength() - header.getHeaderLength() - dataOffset;
            // Any mismatch is rejected, including trailing bytes beyond the IP total length.
            if (dataLength < dataBuffer.remaining()) {
                throw new MalformedPacketException("data length (" + dataLength + ") of the tcp packet is smaller than buffer length (" + dataBuffer.remaining() + ")");
            } else if (dataLength > dataBuffer.remaining()) {
                throw new MalformedPacketException("data length (" + dataLength + ") of the tcp packet is bigger than buffer length (" + dataBuffer.remaining() + ")");
            } else {
                final byte[] data = new byte[dataLength];
                dataBuffer.get(data);
                return new TCPPacket(header, sourcePort, destinationPort, checksum, data);
            }
        }
    }
    
}
