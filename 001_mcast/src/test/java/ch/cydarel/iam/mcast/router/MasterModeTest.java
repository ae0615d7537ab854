package ch.cydarel.iam.mcast.router;

import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.valrolix.stubs.aqssn.AQSSNServer;
import org.valrolix.stubs.aqssn.AQSSNService;

import ch.cydarel.iam.mcast.router.qos.QCMReservationService;
import ch.cydarel.iam.mcast.router.qos.QoSInformation;
import ch.cydarel.iam.mcast.router.qos.QoSRequirement;

/**
 * Two routers in master mode (as root, in the network namespaces of src/test/netns/bin/java):
 * the master started with MulticastRouter in the namespace of 172.30.0.1, this one here, reserving at
 * the AQSSN stand-in through the QCM.
 */
public class MasterModeTest {

	static final InetAddress GROUP;
	static {
		try {
			GROUP = InetAddress.getByName("239.1.2.3");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	static final int PORT = 5000;
	static final int DATAGRAMS = 20;

	static AQSSNServer aqssn;
	static Process master;
	static QoSMulticastPeer peer;

	/** Runs a class of the test classpath in the master's namespace. */
	static Process inMasterNamespace(String... mainAndArgs) throws Exception {
		String[] command = new String[7 + mainAndArgs.length];
		command[0] = "ip";
		command[1] = "netns";
		command[2] = "exec";
		command[3] = System.getenv("MCAST_NS_1");
		command[4] = System.getProperty("java.home") + "/bin/java";
		command[5] = "-Djava.library.path=" + System.getProperty("java.library.path");
		command[6] = "-Djava.class.path=" + System.getProperty("java.class.path");
		System.arraycopy(mainAndArgs, 0, command, 7, mainAndArgs.length);
		return new ProcessBuilder(command).inheritIO().start();
	}

	/** The tap interface the router opened in this namespace. */
	static NetworkInterface tap() throws Exception {
		for (int i = 0; i < 100; i++) {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.getName().startsWith("tap") && ni.getInetAddresses().hasMoreElements())
					return ni;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no tap interface");
	}

	static void awaitSessions(int count, int seconds) throws Exception {
		for (int i = 0; i < seconds * 10 && AQSSNService.getSessionIds().size() != count; i++)
			Thread.sleep(100);
		assertEquals(count, AQSSNService.getSessionIds().size());
	}

	/** Sends the datagrams to the group through the tap of its namespace. */
	public static class Sender {
		public static void main(String[] args) throws Exception {
			MulticastSocket socket = new MulticastSocket();
			socket.setNetworkInterface(tap());
			socket.setTimeToLive(2);
			for (int i = 0; i < DATAGRAMS; i++) {
				byte[] data = ("datagram " + i).getBytes();
				socket.send(new DatagramPacket(data, data.length, GROUP, PORT));
				Thread.sleep(100);
			}
			socket.close();
		}
	}

	@BeforeClass
	public static void startRouters() throws Exception {
		Map<String, String> users = new HashMap<String, String>();
		users.put("router@valrolix.org", "router");
		aqssn = new AQSSNServer("127.0.0.1", 8080, 10000, users);
		master = inMasterNamespace("ch.cydarel.iam.mcast.router.MulticastRouter", "master",
				"172.30.0.1:7000", "172.30.0.1:7000", "10.0.0.1");

		// queries every second, so a member that left is gone in two or three seconds
		IGMPProcess.DEFAULT_DELAY = 1000;
		QoSInformation qosInfo = new QoSInformation();
		qosInfo.addRequirement(GROUP, new QoSRequirement(500, 100, 20));
		peer = new QoSMulticastPeer(new InetSocketAddress("172.30.0.2", 7000), new InetSocketAddress("172.30.0.1", 7000),
				(Inet4Address) InetAddress.getByName("10.0.0.2"), qosInfo, new QCMReservationService());
		peer.start();
	}

	@AfterClass
	public static void stopRouters() throws Exception {
		peer.stop();
		master.destroy();
		aqssn.stop();
	}

	@Test
	public void groupRelayedWithItsReservations() throws Exception {
		MulticastSocket receiver = new MulticastSocket(PORT);
		receiver.setSoTimeout(10000);
		NetworkInterface tap = tap();
		receiver.joinGroup(new InetSocketAddress(GROUP, PORT), tap);
		// one reservation for each direction of the connection to the master
		awaitSessions(2, 15);
		assertEquals(1000, AQSSNService.getUsedBandwidth());

		Process sender = inMasterNamespace("ch.cydarel.iam.mcast.router.MasterModeTest$Sender");
		for (int i = 0; i < DATAGRAMS; i++) {
			DatagramPacket packet = new DatagramPacket(new byte[100], 100);
			receiver.receive(packet);
			assertEquals("datagram " + i, new String(packet.getData(), 0, packet.getLength()));
		}
		assertEquals(0, sender.waitFor());

		peer.changeQoSReservation(GROUP, new QoSRequirement(300, 100, 20));
		assertEquals(600, AQSSNService.getUsedBandwidth());

		receiver.leaveGroup(new InetSocketAddress(GROUP, PORT), tap);
		receiver.close();
		// the IGMP reports sent to the group also kept it joined as a sender, for 10 to 20 s
		awaitSessions(0, 30);
		// the leave stays: no new connection, no new reservation
		Thread.sleep(3000);
		assertEquals(0, AQSSNService.getSessionIds().size());
	}
}
