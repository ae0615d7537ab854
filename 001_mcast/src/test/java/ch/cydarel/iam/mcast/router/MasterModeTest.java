package ch.cydarel.iam.mcast.router;

import static org.junit.Assert.*;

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

	static AQSSNServer aqssn;
	static Process master;
	static QoSMulticastPeer peer;

	static void awaitSessions(int count, int seconds) throws Exception {
		for (int i = 0; i < seconds * 10 && AQSSNService.getSessionIds().size() != count; i++)
			Thread.sleep(100);
		assertEquals(count, AQSSNService.getSessionIds().size());
	}

	@BeforeClass
	public static void startRouters() throws Exception {
		Map<String, String> users = new HashMap<String, String>();
		users.put("router@valrolix.org", "router");
		aqssn = new AQSSNServer("127.0.0.1", 8080, 10000, users);
		master = Hosts.inNamespace("MCAST_NS_1", Collections.<String, String> emptyMap(),
				"ch.cydarel.iam.mcast.router.MulticastRouter", "master",
				"172.30.0.1:7000", "172.30.0.1:7000", "10.0.0.1");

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
		NetworkInterface tap = Hosts.tap();
		receiver.joinGroup(new InetSocketAddress(GROUP, PORT), tap);
		// one reservation for each direction of the connection to the master
		awaitSessions(2, 15);
		assertEquals(1000, AQSSNService.getUsedBandwidth());

		Process sender = Hosts.inNamespace("MCAST_NS_1", Collections.<String, String> emptyMap(),
				"ch.cydarel.iam.mcast.router.Hosts$Sender", "239.1.2.3:" + PORT);
		assertTrue(Hosts.receive(receiver));
		assertEquals(0, sender.waitFor());

		peer.changeQoSReservation(GROUP, new QoSRequirement(300, 100, 20));
		assertEquals(600, AQSSNService.getUsedBandwidth());

		receiver.leaveGroup(new InetSocketAddress(GROUP, PORT), tap);
		receiver.close();
		// a member is gone 30 to 45 s after its last IGMP report (and the reports, sent to the
		// group, kept it joined as a sender too)
		awaitSessions(0, 70);
		// the leave stays: no new connection, no new reservation
		Thread.sleep(3000);
		assertEquals(0, AQSSNService.getSessionIds().size());
	}
}
