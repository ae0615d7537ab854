/*
 * Frames are kept as hex strings and go through roundTrip, which parses, rewraps and reserializes
 * them. The other tests build TCP and IGMP packets in code and check the bytes they write,
 * including the TCP checksum over a pseudo-header and a TCP header that carries options.
 */
package ch.cydarel.iam.mcast.net;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.nio.ByteBuffer;

import org.junit.Test;

import ch.cydarel.iam.mcast.core.java.PacketHelper;
import ch.cydarel.iam.mcast.net.ethernet.EthernetPacket;
import ch.cydarel.iam.mcast.net.ip.IPV4Packet;
import ch.cydarel.iam.mcast.net.ip.IPV4PacketHeader;
import ch.cydarel.iam.mcast.net.ip.MalformedPacketException;
import ch.cydarel.iam.mcast.net.ip.icmp.ICMPEchoPacket;
import ch.cydarel.iam.mcast.net.ip.igmp.IGMPV2QueryPacket;
import ch.cydarel.iam.mcast.net.ip.igmp.IGMPV2ReportPacket;
import ch.cydarel.iam.mcast.net.ip.tcp.TCPPacket;
import ch.cydarel.iam.mcast.net.ip.tcp.TCPPacketFactory;
import ch.cydarel.iam.mcast.net.ip.udp.UDPPacket;
import ch.cydarel.iam.mcast.net.ip.util.InternetChecksumUtil;

/**
 * Frames parsed by EthernetPacket.createPacket and written back: the same bytes, checksums
 * included.
 */
public class PacketCodecTest {

	/**
	 * Whole Ethernet frames, two hex digits per byte; roundTrip demands identical output, so any
	 * edit must keep lengths and checksums consistent.
	 */
	static final String UDP = "01005e0102030200000000010800450000211234400002116b930a000001ef0102039c402693000d000068656c6c6f";
	/** IGMPv2 report with a NOP and a Router Alert option. */
	static final String IGMP_REPORT = "01005e010203020000000001080047c00024123440000102644b0a000001ef01020301940400000000001600f8faef010203";
	/** group-specific IGMPv2 query, max response time 10 s. */
	static final String IGMP_QUERY = "01005e010203020000000001080046000020123440000102d79e0a000001ef010203940400001164fd96ef010203";
	static final String ICMP_ECHO = "02000000000202000000000108004500002412344000400114a30a0000010a00000208002427424200016162636465666768";

	/**
	 * Reads two digits per byte in base 16; the cast keeps the low eight bits, so "ef" becomes 239
	 * and then -17 as a byte, and an odd trailing digit is dropped.
	 */
	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** Parses the frame, checks that the IPv4 packet written anew gives the same bytes. */
	static IPV4Packet roundTrip(String frame) throws MalformedPacketException {
		byte[] bytes = hex(frame);
		EthernetPacket eth = EthernetPacket.createPacket(ByteBuffer.wrap(bytes));
		IPV4Packet ip = (IPV4Packet) eth.getTransportedPacket();
		// Adds 14 bytes for the Ethernet header (two 6-byte addresses and a 2-byte type) ahead of
		// the IPv4 packet; the position check below proves the writer filled exactly the input's
		// length.
		ByteBuffer out = ByteBuffer.allocate(ip.getPacketLength() + 14);
		new EthernetPacket(eth.getDestination(), eth.getSource(), ip).serializePacket(out);
		assertEquals(bytes.length, out.position());
		assertArrayEquals(bytes, out.array());
		return ip;
	}

	@Test
	public void udpFrame() throws Exception {
		UDPPacket udp = (UDPPacket) roundTrip(UDP);
		assertEquals(InetAddress.getByName("10.0.0.1"), udp.getSourceAddress());
		assertEquals(InetAddress.getByName("239.1.2.3"), udp.getDestinationAddress());
		assertTrue(udp.isDestinationMulticast());
		// PacketHelper is given the whole frame, Ethernet header included, and must still find
		// protocol 17.
		assertEquals(17, PacketHelper.getIPV4Protocol(ByteBuffer.wrap(hex(UDP))));
	}

	@Test
	public void tcpSegmentBuiltAndParsed() throws Exception {
		TCPPacket tcp = new TCPPacket((short) 40000, (short) 80, "hello".getBytes("US-ASCII"));
		tcp.setSourceAddress((java.net.Inet4Address) InetAddress.getByName("10.0.0.1"));
		tcp.setDestinationAddress((java.net.Inet4Address) InetAddress.getByName("10.0.0.2"));
		ByteBuffer out = ByteBuffer.allocate(tcp.getPacketLength());
		tcp.serializePacket(out);
		// A 20-byte IPv4 header, a 20-byte TCP header with no options and 5 payload bytes; byte 9
		// of the IPv4 header is the protocol, 6 for TCP.
		assertEquals(20 + 20 + 5, out.position());
		assertEquals(6, out.get(9));
		// the segment's sum with the pseudo-header (addresses, protocol, length) checks out
		ByteBuffer segment = ByteBuffer.wrap(out.array(), 20, 25);
		int pseudo = InternetChecksumUtil.updateSum(0, hex("0a0000010a000002"));
		pseudo = InternetChecksumUtil.updateSum(pseudo, (short) 6);
		pseudo = InternetChecksumUtil.updateSum(pseudo, (short) 25);
		// With the stored checksum left in the segment, a correct Internet checksum folds the
		// whole sum to zero, which is what the assertion expects.
		assertEquals(0, InternetChecksumUtil.computeInetChecksum(pseudo, segment));

		// the same segment with 4 option bytes (data offset 6) is read past its options
		byte[] withOption = new byte[49];
		System.arraycopy(out.array(), 0, withOption, 0, 40);
		System.arraycopy(out.array(), 40, withOption, 44, 5);
		// Byte 3 is the low byte of the IPv4 total length, 45 becoming 49; byte 32 is the TCP
		// data-offset byte, where 0x60 means 6 words, i.e. 24 header bytes, so the four zero
		// option bytes sit at 40 to 43 and the payload at 44.
		withOption[3] = 49;
		withOption[32] = 0x60;
		ByteBuffer in = ByteBuffer.wrap(withOption);
		TCPPacket parsed = (TCPPacket) new TCPPacketFactory().createPacket(new IPV4PacketHeader(in), in);
		// 40000 does not fit a signed short and reads back as -25536, hence the mask; 80 fits, so
		// it compares as is.
		assertEquals(40000, parsed.getSourcePort() & 0xFFFF);
		assertEquals(80, parsed.getDestinationPort());
		assertEquals("hello", new String(parsed.getData(), "US-ASCII"));
	}

	@Test
	public void igmpFrames() throws Exception {
		IGMPV2ReportPacket report = (IGMPV2ReportPacket) roundTrip(IGMP_REPORT);
		assertEquals(InetAddress.getByName("239.1.2.3"), report.getGroupAddress());
		assertEquals(2, report.getOptions().size());
		assertTrue(roundTrip(IGMP_QUERY) instanceof IGMPV2QueryPacket);
	}

	@Test
	public void igmpQueryBuiltKeepsTimeAndGroup() throws Exception {
		IGMPV2QueryPacket query = new IGMPV2QueryPacket(10f, (java.net.Inet4Address) InetAddress.getByName("239.1.2.3"));
		query.setSourceAddress((java.net.Inet4Address) InetAddress.getByName("10.0.0.1"));
		ByteBuffer out = ByteBuffer.allocate(query.getPacketLength());
		query.serializePacket(out);
		byte[] igmp = new byte[8];
		System.arraycopy(out.array(), 20, igmp, 0, 8);
		// type, 100 tenths of a second, checksum, group
		assertArrayEquals(hex("1164fd96ef010203"), igmp);
	}

	@Test
	public void icmpEchoFrame() throws Exception {
		ICMPEchoPacket echo = (ICMPEchoPacket) roundTrip(ICMP_ECHO);
		assertEquals(0x4242, echo.getIdentifier());
		assertEquals("abcdefgh", new String(echo.getData(), "US-ASCII"));
	}
}
