/*
 * Captures live on the loopback device behind a pcap filter and checks that only the matching UDP
 * datagrams come out, both through nextPacket and through loop, and that opening an unknown device
 * throws PcapException.
 */
package ch.cydarel.iam.mcast.iface.linux.pcap;

import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ch.cydarel.iam.mcast.net.ip.IPV4Packet;
import ch.cydarel.iam.mcast.net.ip.udp.UDPPacket;

/**
 * Live capture on the loopback device through the jpcap library (needs root).
 */
public class JpcapTest {

	static void send(DatagramSocket socket, String text, int port) throws Exception {
		socket.send(new DatagramPacket(text.getBytes(), text.length(), new InetSocketAddress("127.0.0.1", port)));
	}

	/** The UDP payload of a captured packet, parsed. */
	static String payload(CapturedPacket captured) throws Exception {
		IPV4Packet packet = captured.getIPPacket();
		assertTrue(packet instanceof UDPPacket);
		// Sized to the packet, so after a 20-byte IPv4 header and an 8-byte UDP header the
		// destination port is at 22 and the payload runs from 28 to the end.
		ByteBuffer b = ByteBuffer.allocate(packet.getPacketLength());
		packet.serializePacket(b);
		assertEquals(47001, b.getShort(22) & 0xffff);
		return new String(b.array(), 28, b.capacity() - 28);
	}

	@Test
	public void onlyPacketsTheFilterLetsThroughArrive() throws Exception {
		PacketStream stream = Jpcap.openLive("lo", 2000, false, 100);
		stream.setFilter("udp and dst port 47001");
		DatagramSocket socket = new DatagramSocket();
		// Datagrams to port 47002 are interleaved with the wanted ones, so a filter that let them
		// pass would make the payload checks fail.
		send(socket, "other", 47002);
		send(socket, "first", 47001);
		send(socket, "other", 47002);
		send(socket, "second", 47001);
		assertEquals("first", payload(stream.nextPacket()));
		assertEquals("second", payload(stream.nextPacket()));

		send(socket, "other", 47002);
		send(socket, "third", 47001);
		final List<CapturedPacket> looped = new ArrayList<CapturedPacket>();
		stream.loop(new CapturedPacketReceiver() {
			public void onCapturedPacket(CapturedPacket capturedPacket) {
				looped.add(capturedPacket);
			}
		}, 1);
		// With a count of 1, loop is expected to return after a single matching packet; the 47002
		// datagram sent just before never reaches the receiver.
		assertEquals(1, looped.size());
		assertEquals("third", payload(looped.get(0)));
		socket.close();
	}

	@Test(expected = PcapException.class)
	public void anUnknownDeviceIsRefused() throws Exception {
		Jpcap.openLive("nosuchdevice0", 2000, false, 100);
	}
}
