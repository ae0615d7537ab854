/*
 * Parses a UDP segment from a buffer positioned right after an IPv4 header. It reads the 8-byte
 * header and checks the length field against the bytes left. It then copies the payload into a
 * UDPPacket, keeping the received checksum without verifying it.
 */
package ch.cydarel.iam.mcast.net.ip.udp;

import ch.cydarel.iam.mcast.net.ip.IPProtocolPacketFactory;
import ch.cydarel.iam.mcast.net.ip.IPV4Packet;
import ch.cydarel.iam.mcast.net.ip.IPV4PacketHeader;
import ch.cydarel.iam.mcast.net.ip.MalformedPacketException;

import java.nio.ByteBuffer;

public class UDPPacketFactory implements IPProtocolPacketFactory {

  public IPV4Packet createPacket(IPV4PacketHeader header, ByteBuffer dataBuffer) throws MalformedPacketException {
    
    if (dataBuffer.remaining() < 8) throw new MalformedPacketException("udp packet shorter than 8 bytes");
    
    short srcPort = dataBuffer.getShort();
    short dstPort = dataBuffer.getShort();
    // The length field is read unsigned and the 8 header bytes are removed: a field of 20 gives 12
    // payload bytes, and a field below 8 gives a negative value that the next check rejects.
    int dataLength = (dataBuffer.getShort() & 0xffff) - 8;
    short checksum = dataBuffer.getShort();

    // The declared length must equal the remaining bytes exactly, so both trailing bytes and
    // truncated data are refused.
    if(dataLength < dataBuffer.remaining())
      throw new MalformedPacketException("data length (" + dataLength + ") of the udp packet is smaller than buffer length (" + dataBuffer.remaining() + ")");
    if(dataLength > dataBuffer.remaining())
      throw new MalformedPacketException("data length (" + dataLength + ") of the udp packet is bigger than buffer length (" + dataBuffer.remaining() + ")");
    
    byte[] data = new byte[dataLength];
    
    dataBuffer.get(data);
    
    return new UDPPacket(header, srcPort, dstPort, checksum, data);
  }

  
}
