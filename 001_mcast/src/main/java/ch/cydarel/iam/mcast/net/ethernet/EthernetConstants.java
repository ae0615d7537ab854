package ch.cydarel.iam.mcast.net.ethernet;

/**
 * constants for the ethernet-protocols.
 * 
 * 
 */
public class EthernetConstants {
	/** Experimental */
	public static final short ETH_P_LOOP = 0x0060;
	/** Xerox PUP packet */
	public static final short ETH_P_PUP = 0x0200;
	/** Xerox PUP Address Translation packet */
	public static final short ETH_P_PUPAT = 0x0201;
	/** Internet Protocol packet */
	public static final short ETH_P_IP = 0x0800;
	/** CCITT X.25 */
	public static final short ETH_P_X25 = 0x0805;
	/** Address Resolution packet */
	public static final short ETH_P_ARP = 0x0806;
	/** G8BPQ AX.25 Ethernet Packet   */
	public static final short ETH_P_BPQ = 0x08FF;
	/** Xerox IEEE802.3 PUP packet */
	public static final short ETH_P_IEEEPUP = 0x0a00;
	/** Xerox IEEE802.3 PUP Address Translation packet */
	public static final short ETH_P_IEEEPUPAT = 0x0a01;

	/** DEC assigned proto */
	public static final short ETH_P_DEC = (short) 0x6000;
	/** DEC DNA Dump/Load   */
	public static final short ETH_P_DNA_DL = (short) 0x6001;
	/** DEC DNA Remote Console */
	public static final short ETH_P_DNA_RC = (short) 0x6002;
	/** DEC DNA Routing     */
	public static final short ETH_P_DNA_RT = (short) 0x6003;
	/** DEC LAT             */
	public static final short ETH_P_LAT = (short) 0x6004;
	/** DEC Diagnostics     */
	public static final short ETH_P_DIAG = (short) 0x6005;
	/** DEC Customer use    */
	public static final short ETH_P_CUST = (short) 0x6006;
	/** DEC Systems Comms Arch */
	public static final short ETH_P_SCA = (short) 0x6007;

	/** Reverse Addr Res packet     */
	public static final short ETH_P_RARP = (short) 0x8035;
	/** Appletalk DDP               */
	public static final short ETH_P_ATALK = (short) 0x809B;
	/** Appletalk AARP              */
	public static final short ETH_P_AARP = (short) 0x80F3;
	/** IPX over DIX                */
	public static final short ETH_P_IPX = (short) 0x8137;
	/** IPv6 over bluebook          */
	public static final short ETH_P_IPV6 = (short) 0x86DD;
	/** PPPoE discovery messages    */
	public static final short ETH_P_PPP_DISC = (short) 0x8863;
	/** PPPoE session messages      */
	public static final short ETH_P_PPP_SES = (short) 0x8864;
	/** Multi-Protocol Over ATM     */
	public static final short ETH_P_ATMMPOA = (short) 0x884c;
	/** Frame-based ATM Transport */
	public static final short ETH_P_ATMFATE = (short) 0x8884;

	/** 802.3                       */
	public static final short ETH_P_802_3 = (short) 0x0001;
	/** AX.25 Frame                 */
	public static final short ETH_P_AX25 = (short) 0x0002;
	/** Every packet (be careful!!!) */
	public static final short ETH_P_ALL = (short) 0x0003;
	/** 802.2 frames                */
	public static final short ETH_P_802_2 = (short) 0x0004;
	/** Internal only               */
	public static final short ETH_P_SNAP = (short) 0x0005;
	/** DEC DDCMP: Internal only    */
	public static final short ETH_P_DDCMP = (short) 0x0006;
	/** Dummy type for WAN PPP frames*/
	public static final short ETH_P_WAN_PPP = (short) 0x0007;
	/** Dummy type for PPP MP frames */
	public static final short ETH_P_PPP_MP = (short) 0x0008;
	/** Localtalk pseudo type       */
	public static final short ETH_P_LOCALTALK = (short) 0x0009;
	/** Dummy type for Atalk over PPP*/
	public static final short ETH_P_PPPTALK = (short) 0x0010;
	/** 802.2 frames                */
	public static final short ETH_P_TR_802_2 = (short) 0x0011;
	/** Mobitex                     */
	public static final short ETH_P_MOBITEX = (short) 0x0015;
	/** Card specific control frames */
	public static final short ETH_P_CONTROL = (short) 0x0016;
	/** Linux-IrDA                  */
	public static final short ETH_P_IRDA = (short) 0x0017;
	/** Acorn Econet                */
	public static final short ETH_P_ECONET = (short) 0x0018;

	public static final int ETHERNET_ADDRESS_LENGTH = 6;

}
