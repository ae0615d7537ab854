package ch.cydarel.iam.mcast.router;

import static org.junit.Assert.*;

import java.io.File;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.valrolix.stubs.aqssn.AQSSNServer;
import org.valrolix.stubs.aqssn.AQSSNService;

import ch.cydarel.iam.mcast.router.qos.QCMReservationService;
import ch.cydarel.iam.mcast.router.qos.QoSInformation;
import ch.cydarel.iam.mcast.router.qos.QoSRequirement;
import ch.cydarel.iam.mcast.router.qos.QosReservationException;
import ch.cydarel.iam.mcast.router.qos.ReservedResources;

/**
 * Three routers in tree mode on the Pastry stand-in (as root, in the network namespaces of
 * src/test/netns/bin/java): the first (the root of every group's tree it is in, FORCE_ROOT) started
 * in the namespace of 172.30.0.1, this one here, the third in the namespace of 172.30.0.3, both
 * bootstrapping from the first; the third's ring nodes are closer to the groups' topic than this
 * one's (PEER_ID). This one reserves at the AQSSN stand-in through the QCM. The groups stay joined
 * until the end, so each test counts the reservations on top of those it finds.
 */
public class TreeModeTest {

	static final String GROUP_A = "239.1.2.3:5001";
	static final String GROUP_B = "239.1.2.4:5002";
	static final String GROUP_C = "239.1.2.5:5003";

	static AQSSNServer aqssn;
	static Process first, third, firstA, firstB, firstC;
	static MulticastSocket receiverB, receiverC;
	static ValroLixMulticastPeer peer;
	static int sessionsBefore, bandwidthBefore;

	@Before
	public void countReservations() {
		sessionsBefore = AQSSNService.getSessionIds().size();
		bandwidthBefore = AQSSNService.getUsedBandwidth();
	}

	/** Waits for the test's reservations, on top of those it found. */
	static void await(int sessions, int bandwidth, int seconds) throws Exception {
		for (int i = 0; i < seconds * 10 && AQSSNService.getUsedBandwidth() != bandwidthBefore + bandwidth; i++)
			Thread.sleep(100);
		assertEquals(sessionsBefore + sessions, AQSSNService.getSessionIds().size());
		assertEquals(bandwidthBefore + bandwidth, AQSSNService.getUsedBandwidth());
	}

	@BeforeClass
	public static void startRouters() throws Exception {
		Map<String, String> users = new HashMap<String, String>();
		users.put("router@valrolix.org", "router");
		aqssn = new AQSSNServer("127.0.0.1", 8080, 10000, users);
		String[] requirements = {"239.1.2.3=500", "239.1.2.4=300", "239.1.2.5=200"};
		first = Hosts.inNamespace("MCAST_NS_1", Collections.singletonMap("FORCE_ROOT", "true"),
				"ch.cydarel.iam.mcast.router.MulticastRouter", "tree", "172.30.0.1:7000", "172.30.0.1:9000", "p1",
				requirements[0], requirements[1], requirements[2]);
		Thread.sleep(3000);

		QoSInformation qosInfo = new QoSInformation();
		MulticastRouter.parseOptions(requirements, 0, qosInfo, null);
		peer = new ValroLixMulticastPeer(new InetSocketAddress("172.30.0.2", 7000),
				new InetSocketAddress("172.30.0.2", 9000), new InetSocketAddress[] {new InetSocketAddress("172.30.0.1", 9000)},
				"p2", qosInfo, new QCMReservationService() {
					// answered late, so the QoS change below closes a connection whose reservation is under way
					public ReservedResources reserveResources(InetSocketAddress source, InetSocketAddress destination,
							QoSRequirement req) throws QosReservationException {
						ReservedResources resources = super.reserveResources(source, destination, req);
						try {
							Thread.sleep(700);
						} catch (InterruptedException e) {
						}
						return resources;
					}
				});
		peer.start();
		third = Hosts.inNamespace("MCAST_NS_3", Collections.singletonMap("PEER_ID", "fffffffe ffffffff ffffffff ffffffff ffffffff"),
				"ch.cydarel.iam.mcast.router.MulticastRouter", "tree", "172.30.0.3:7000", "172.30.0.3:9000", "p3",
				"bootstrap=172.30.0.1:9000", requirements[0], requirements[1], requirements[2]);
	}

	@AfterClass
	public static void stopRouters() throws Exception {
		peer.stop();
		first.destroy();
		third.destroy();
		for (Process host : new Process[] {firstA, firstB, firstC})
			if (host != null)
				host.destroy();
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
		receiverB = new MulticastSocket(5002);
		receiverB.joinGroup(Hosts.groupAndPort(GROUP_B), tap);
		// this router's connection to its parent, the first router, reserved for each group
		await(2, 800, 30);
		// a new requirement for B: the group is left and joined again with it
		peer.changeQoSReservation(Hosts.groupAndPort(GROUP_B).getAddress(), new QoSRequirement(400, 0, 0));
		await(2, 900, 30);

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
		await(1, 400, 70);
	}

	@Test
	public void linksFollowTheMovingRoot() throws Exception {
		// joined here first, then by the third, whose new ring node becomes the group's root while it starts
		receiverC = new MulticastSocket(5003);
		receiverC.joinGroup(Hosts.groupAndPort(GROUP_C), Hosts.tap());
		Process sender = Hosts.inNamespace("MCAST_NS_3", Collections.<String, String> emptyMap(),
				"ch.cydarel.iam.mcast.router.Hosts$Sender", "join", GROUP_C);
		assertTrue(Hosts.receive(receiverC));
		assertEquals(0, sender.waitFor());
		await(1, 200, 10);

		// the first router joins: the root moves to it, and this router leaves its old parent
		File outC = File.createTempFile("receiverC", ".out");
		firstC = Hosts.inNamespace("MCAST_NS_1", Collections.<String, String> emptyMap(), outC,
				"ch.cydarel.iam.mcast.router.Hosts$Receiver", GROUP_C);
		Thread.sleep(2000);
		sender = Hosts.inNamespace("MCAST_NS_3", Collections.<String, String> emptyMap(),
				"ch.cydarel.iam.mcast.router.Hosts$Sender", "join", GROUP_C);
		// each datagram once at each receiver: in order, and none after the last
		assertTrue(Hosts.receive(receiverC));
		receiverC.setSoTimeout(2000);
		try {
			receiverC.receive(new DatagramPacket(new byte[100], 100));
			fail("a datagram came twice");
		} catch (SocketTimeoutException e) {
		}
		assertEquals(Hosts.RECEIVED, Hosts.printed(outC));
		assertEquals(0, sender.waitFor());
		// one reservation here, for the link to the first router
		await(1, 200, 10);
	}
}
