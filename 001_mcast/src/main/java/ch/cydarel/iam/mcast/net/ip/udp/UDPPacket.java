/*
 * Represents a UDP datagram inside an IPv4 packet, holding two ports, a checksum and the payload
 * bytes. One constructor wraps a datagram that already has an IPv4 header. The other starts a new
 * UDP packet with a zero checksum. The class overrides the superclass hooks for payload length and
 * payload serialization. serializeData writes the 8-byte UDP header and the payload, then runs the
 * checksum arithmetic over a pseudo-header and the written bytes.
 */
package ch.cydarel.iam.mcast.net.ip.udp;

import ch.cydarel.iam.mcast.net.ip.IPProtocolConstants;
import ch.cydarel.iam.mcast.net.ip.IPV4Packet;
import ch.cydarel.iam.mcast.net.ip.IPV4PacketHeader;
import ch.cydarel.iam.mcast.net.ip.util.InternetChecksumUtil;

import java.nio.ByteBuffer;

public class UDPPacket extends IPV4Packet {
	private final short sourcePort;
	private final short destinationPort;
	/**
	 * For a parsed packet this is the value read from the wire, and for a new packet it is 0;
	 * serializeData writes zero in its place either way.
	 */
	private final short checksum;
	private final byte[] data;
	
	public UDPPacket(IPV4PacketHeader header, short sourcePort, short destinationPort, short checksum, byte[] data) {
		super(header);
		this.sourcePort = sourcePort;
		this.destinationPort = destinationPort;
		this.checksum = checksum;
		this.data = data;
	}
	
	public UDPPacket(short sourcePort, short destinationPort, byte[] data) {
        super(IPProtocolConstants.UDP);

        this.sourcePort = sourcePort;
        this.destinationPort = destinationPort;
        this.checksum = 0;
        this.data = data;
  }

	@Override
	protected int getDataLengt() {
		// The UDP header is 8 bytes (two ports, length, checksum), so a 100-byte payload gives
		// 108.
		return 8 + data.length;
	}

	@Override
	protected void serializeData(ByteBuffer buffer) {
		int startPosition = buffer.position();
        
        buffer.putShort(sourcePort);
        buffer.putShort(destinationPort);
        // Lengths above 32767 become negative shorts, but the 16 bits written match the unsigned
        // value up to 65535, which the factory reads back with & 0xffff.
        short length = (short) getDataLengt();
        buffer.putShort(length);
        buffer.putShort((short) 0); // set checksum to zero for the computation of the sum
        buffer.put(data);
        
        int currentPosition = buffer.position();
        int currentLimit = buffer.limit();
        
        // set position and limit to consider only the relevant part
        buffer.position(startPosition);
        // This limits the buffer to just the segment written above, so the checksum covers only
        // header and payload; computeInetChecksum restores the position but not the limit, hence
        // the reset below.
        buffer.limit(currentPosition);
        
        // Pseudo-header: both addresses, the protocol number widened to a 16-bit word, and the UDP
        // length, all summed as 16-bit words.
        int sum = InternetChecksumUtil.updateSum(0, getSourceAddress().getAddress());
        sum = InternetChecksumUtil.updateSum(sum, getDestinationAddress().getAddress());
        sum = InternetChecksumUtil.updateSum(sum, (short) (getProtocol() & 0xff));
        sum = InternetChecksumUtil.updateSum(sum, length);
        
        // the result is not written; the packet keeps a zero checksum
        InternetChecksumUtil.computeInetChecksum(sum, buffer);

        // reset position and limit to their previous values
        buffer.position(currentPosition);
        buffer.limit(currentLimit);
	}
    
    private short computeUDPChecksum(short length) {
		int sum = 0;
		sum = InternetChecksumUtil.updateSum(sum, getSourceAddress().getAddress());
		sum = InternetChecksumUtil.updateSum(sum, getDestinationAddress().getAddress());
		sum = InternetChecksumUtil.updateSum(sum, (short)(getProtocol() & 0xff));
		sum = InternetChecksumUtil.updateSum(sum, length);
		sum = InternetChecksumUtil.updateSum(sum, sourcePort);
		sum = InternetChecksumUtil.updateSum(sum, destinationPort);
		sum = InternetChecksumUtil.updateSum(sum, length);
		sum = InternetChecksumUtil.updateSum(sum, (short)0);
		return InternetChecksumUtil.normalizeSum(sum);
    }

}
