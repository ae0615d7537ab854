/*
 * Holds the IP protocol numbers as signed bytes, together with two fixed byte offsets into an IPv4
 * header.
 */
package ch.cydarel.iam.mcast.net.ip;

/**
 * constants for ip-protocols.
 * 
 */
public class IPProtocolConstants {

	public static final byte IP = (byte) 0;
	public static final byte ICMP = (byte) 1;
	public static final byte IGMP = (byte) 2;
	public static final byte GGP = (byte) 3;
	public static final byte IPIP = (byte) 4;
	public static final byte TCP = (byte) 6;
	public static final byte CBT = (byte) 7;
	public static final byte EGP = (byte) 8;
	public static final byte IGP = (byte) 9;
	public static final byte PUP = (byte) 12;
	public static final byte UDP = (byte) 17;
	public static final byte MUX = (byte) 18;
	public static final byte HMP = (byte) 20;
	public static final byte XNS_IDP = (byte) 22;
	public static final byte RDP = (byte) 27;
	public static final byte IDPR = (byte) 35;
	public static final byte IDPR_CMTP = (byte) 38;
	public static final byte SDRP = (byte) 42;
	public static final byte IDRP = (byte) 45;
	public static final byte RSVP = (byte) 46;
	public static final byte GRE = (byte) 47;
	public static final byte MOBILE = (byte) 55;
	public static final byte OSPF = (byte) 89;
	public static final byte PIM = (byte) 103;
	public static final byte IPCOMP = (byte) 108;
	public static final byte VRRP = (byte) 112;
	/**
	 * 132 does not fit a signed byte, so it is stored as -124; readers such as IPV4Packet mask
	 * with 0xFF to get back an index from 0 to 255.
	 */
	public static final byte SCTP = (byte) 132;
	
	/**
	 * 16 = version/header length (1) + type of service (1) + total length (2) + identification (2)
	 * + flags/offset (2) + TTL (1) + protocol (1) + checksum (2) + source address (4).
	 */
	public static final int IPV4_DESTINATION_ADDRESS_OFFSET = 16;
	/**
	 * 8 = the six bytes before identification ends, plus the two bytes of flags and fragment
	 * offset.
	 */
	public static final int IPV4_TTL_OFFSET = 8;
	
}
