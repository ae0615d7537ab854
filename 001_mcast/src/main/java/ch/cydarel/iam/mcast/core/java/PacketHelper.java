package ch.cydarel.iam.mcast.core.java;

import ch.cydarel.iam.mcast.net.ethernet.EthernetConstants;
import java.nio.ByteBuffer;

public class PacketHelper {

	/**
	 * Which protocol is in here?
	 * 
	 * @param buffer
	 * @return the protocol field of the Ethernet header
	 */
	public final static short getEthernetProtocol(ByteBuffer buffer) {
		return buffer.getShort(buffer.position() + 12);
	}

	/**
	 * Is this buffer containing an IPV4 Packet?
	 * 
	 * @param buffer
	 * @return true if the buffer contains an IPV4Packet
	 *         false else
	 */
	public final static boolean isIPV4Packet(ByteBuffer buffer) {
		return getEthernetProtocol(buffer) == EthernetConstants.ETH_P_IP;
	}
	
	/**
	 * Which internet protocol do we have?
	 * 
	 * @param buffer
	 * @return UDP, TCP, or ICMP 
	 */
	public final static byte getIPV4Protocol(ByteBuffer buffer) {
		// the frame's 14-byte Ethernet header, then the IPv4 protocol at offset 9
		return buffer.get(buffer.position() + 23);
	}
	
}
