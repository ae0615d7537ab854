package ch.cydarel.iam.mcast.router;

import static org.junit.Assert.*;

import java.io.File;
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
 * Three routers in tree mode on the Pastry stand-in (as root, in the network namespaces of
 * src/test/netns/bin/java): the first (the root of every group's tree, FORCE_ROOT) started in the
 * namespace of 172.30.0.1, this one here, the third in the namespace of 172.30.0.3, both
 * bootstrapping from the first. This one reserves at the AQSSN stand-in through the QCM.
 */
public class TreeModeTest {

	static final String GROUP_A = "239.1.2.3:5001";
	static final String GROUP_B = "239.1.2.4:5002";

	static AQSSNServer aqssn;
	static Process first, third, firstA, firstB;
	static ValroLixMulticastPeer peer;

	static void await(int sessions, int bandwidth, int seconds) throws Exception {
		for (int i = 0; i < seconds * 10 && AQSSNService.getUsedBandwidth() != bandwidth; i++)
			Thread.sleep(100);
		assertEquals(sessions, AQSSNService.getSessionIds().size());
		assertEquals(bandwidth, AQSSNService.getUsedBandwidth());
	}

	@BeforeClass
	public static void startRouters() throws Exception {
		Map<String, String> users = new HashMap<String, String>();
		users.put("router@valrolix.org", "router");
		aqssn = new AQSSNServer("127.0.0.1", 8080, 10000, users);
		String[] requirements = {"239.1.2.3=500", "239.1.2.4=300"};
		first = Hosts.inNamespace("MCAST_NS_1", Collections.singletonMap("FORCE_ROOT", "true"),
				"ch.cydarel.iam.mcast.router.MulticastRouter", "tree", "172.30.0.1:7000", "172.30.0.1:9000", "p1",
				requirements[0], requirements[1]);
		Thread.sleep(3000);

		QoSInformation qosInfo = new QoSInformation();
		MulticastRouter.parseOptions(requirements, 0, qosInfo, null);
		peer = new ValroLixMulticastPeer(new InetSocketAddress("172.30.0.2", 7000),
				new InetSocketAddress("172.30.0.2", 9000), new InetSocketAddress[] {new InetSocketAddress("172.30.0.1", 9000)},
				"p2", qosInfo, new QCMReservationService());
		peer.start();
		third = Hosts.inNamespace("MCAST_NS_3", Collections.<String, String> emptyMap(),
				"ch.cydarel.iam.mcast.router.MulticastRouter", "tree", "172.30.0.3:7000", "172.30.0.3:9000", "p3",
				"bootstrap=172.30.0.1:9000", requirements[0], requirements[1]);
	}

	@AfterClass
	public static void stopRouters() throws Exception {
		peer.stop();
		first.destroy();
		third.destroy();
		firstA.destroy();
		firstB.destroy();
		aqssn.stop();
	}

	@Test
	public void groupsRelayedThroughTheTrees() throws Exception {
		// receivers at the first router: it makes the trees, as their root
		File outA = File.createTempFile("receiverA", ".out"), outB = File.createTempFile("receiverB", ".out");
		firstA = Hosts.inNamespace("MCAST_NS_1", Collections.<String, String> emptyMap(), outA,
				"ch.cydarel.iam.mcast.router.Hosts$Receiver", GROUP_A);
		firstB = Hosts.inNamespace("MCAST_NS_1", Collections.<String, String> emptyMap(), outB,
				"ch.cydarel.iam.mcast.router.Hosts$Receiver", GROUP_B);
		Thread.sleep(5000);
		NetworkInterface tap = Hosts.tap();
		MulticastSocket receiverA = new MulticastSocket(5001);
		receiverA.joinGroup(Hosts.groupAndPort(GROUP_A), tap);
		MulticastSocket receiverB = new MulticastSocket(5002);
		receiverB.joinGroup(Hosts.groupAndPort(GROUP_B), tap);
		// this router's connection to its parent, the first router, reserved for each group
		await(2, 800, 30);

		Process sender = Hosts.inNamespace("MCAST_NS_3", Collections.<String, String> emptyMap(),
				"ch.cydarel.iam.mcast.router.Hosts$Sender", "join", GROUP_A, GROUP_B);
		assertTrue(Hosts.receive(receiverA));
		assertTrue(Hosts.receive(receiverB));
		assertEquals(Hosts.RECEIVED, Hosts.printed(outA));
		assertEquals(Hosts.RECEIVED, Hosts.printed(outB));
		assertEquals(0, sender.waitFor());

		receiverA.leaveGroup(Hosts.groupAndPort(GROUP_A), tap);
		receiverA.close();
		// a member is gone 30 to 45 s after its last IGMP report (and the reports, sent to the
		// group, kept it joined as a sender too)
		await(1, 300, 70);
		receiverB.close();
	}
}
