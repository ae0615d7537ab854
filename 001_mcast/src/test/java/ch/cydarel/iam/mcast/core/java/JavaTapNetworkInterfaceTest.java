package ch.cydarel.iam.mcast.core.java;

import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import ch.cydarel.iam.mcast.core.IPV4PacketListener;
import ch.cydarel.iam.mcast.core.LocalNetworkInterface;
import ch.cydarel.iam.mcast.net.ip.IPV4Packet;
import ch.cydarel.iam.mcast.net.ip.udp.UDPPacket;

/**
 * A tap opened through the tuntap library (needs root): frames between the kernel and Java.
 */
public class JavaTapNetworkInterfaceTest {

	static Inet4Address tapAddress;
	static JavaTapNetworkInterface tap;
	static final BlockingQueue<IPV4Packet> udp = new LinkedBlockingQueue<IPV4Packet>();
	/**
	 * Filled from the listener callbacks and drained by the tests; a blocking queue lets poll wait
	 * up to five seconds for a packet instead of racing the listener.
	 */
	static final BlockingQueue<byte[]> raw = new LinkedBlockingQueue<byte[]>();

	@BeforeClass
	public static void openTap() throws Exception {
		tapAddress = (Inet4Address) InetAddress.getByName("10.91.0.1");
		tap = new JavaTapNetworkInterface(tapAddress);
		tap.addIPV4PacketListener((byte) 17, new IPV4PacketListener() {
			public void onIPPacket(LocalNetworkInterface iface, IPV4Packet packet) {
				udp.add(packet);
			}
		});
		tap.addRawIPPacketListener(new RawIPPacketListener() {
			public void onNewRawIPPacket(LocalNetworkInterface iface, ByteBuffer packet) {
				// Copies just the bytes from the buffer's position to its limit, so each queued
				// array holds one whole IPv4 packet.
				byte[] b = new byte[packet.remaining()];
				packet.get(b);
				raw.add(b);
			}
		});
		tap.start();
	}

	static byte[] serialize(IPV4Packet packet) {
		ByteBuffer b = ByteBuffer.allocate(packet.getPacketLength());
		packet.serializePacket(b);
		return b.array();
	}

	@Test
	public void datagramSentThroughTheTapReachesTheListeners() throws Exception {
		MulticastSocket socket = new MulticastSocket();
		socket.setInterface(tapAddress);
		socket.setTimeToLive(2);
		socket.send(new DatagramPacket("hello".getBytes(), 5, new InetSocketAddress("239.9.9.9", 5001)));
		int port = socket.getLocalPort();
		socket.close();

		// poll gives null after five seconds; null fails the instanceof check, so a missing packet
		// shows as an assertion failure rather than an exception further down.
		IPV4Packet packet = udp.poll(5, TimeUnit.SECONDS);
		assertTrue(packet instanceof UDPPacket);
		assertEquals(tapAddress, packet.getSourceAddress());
		assertEquals(InetAddress.getByName("239.9.9.9"), packet.getDestinationAddress());
		ByteBuffer written = ByteBuffer.wrap(serialize(packet));
		// With a 20-byte IPv4 header the UDP source and destination ports sit at offsets 20 and 22
		// and the payload at 28; getShort is signed, so the mask turns e.g. an ephemeral port
		// 50000, read as -15536, back into 50000.
		assertEquals(port, written.getShort(20) & 0xffff);
		assertEquals(5001, written.getShort(22) & 0xffff);
		assertEquals("hello", new String(written.array(), 28, 5));

		byte[] ip = raw.poll(5, TimeUnit.SECONDS);
		// 0x45 is version 4 with a five-word (20-byte) header, and byte 9 is the protocol field,
		// 17 for UDP.
		assertEquals(0x45, ip[0]);
		assertEquals(17, ip[9]);
	}

	@Test
	public void packetsSentOnTheTapReachTheKernel() throws Exception {
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress(tapAddress, 5002));
		socket.setSoTimeout(5000);
		Inet4Address peer = (Inet4Address) InetAddress.getByName("10.91.0.2");

		UDPPacket cooked = new UDPPacket((short) 4000, (short) 5002, "cooked".getBytes());
		cooked.setSourceAddress(peer);
		cooked.setDestinationAddress(tapAddress);
		tap.sendIPV4Packet(cooked, 0);
		DatagramPacket received = new DatagramPacket(new byte[100], 100);
		socket.receive(received);
		assertEquals("cooked", new String(received.getData(), 0, received.getLength()));
		assertEquals(new InetSocketAddress(peer, 4000), received.getSocketAddress());

		UDPPacket rawPacket = new UDPPacket((short) 4000, (short) 5002, "raw".getBytes());
		rawPacket.setSourceAddress(peer);
		rawPacket.setDestinationAddress(tapAddress);
		tap.sendRawIPV4Packet(ByteBuffer.wrap(serialize(rawPacket)), 0);
		socket.receive(received);
		assertEquals("raw", new String(received.getData(), 0, received.getLength()));
		socket.close();
	}
}
