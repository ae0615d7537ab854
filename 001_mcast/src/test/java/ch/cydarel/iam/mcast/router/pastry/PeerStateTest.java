/*
 * Drives PeerState through a group's setup with a fake PeerContext that records each sent message
 * in order and reports mastership for every address. A join request from the first peer leads to a
 * Bootstrap. That peer's Joined report with its ring address leads to JoinFinished. A second
 * peer's join request is then pointed at that ring address.
 */
package ch.cydarel.iam.mcast.router.pastry;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import ch.cydarel.iam.mcast.router.pastry.message.BootstrapMessage;
import ch.cydarel.iam.mcast.router.pastry.message.JoinFinishedMessage;
import ch.cydarel.iam.mcast.router.pastry.message.JoinToMessage;
import ch.cydarel.iam.mcast.router.pastry.message.JoinedMessage;
import ch.cydarel.iam.mcast.router.pastry.message.WantToJoinMessage;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.Message;

public class PeerStateTest {

	@Test
	public void theBootstrappingPeerMakesTheGroupActive() throws Exception {
		// Messages are read back by position, so index 0, 1 and 2 follow the order of the three
		// `processMessage` calls.
		final List<Message> sent = new ArrayList<Message>();
		PeerState state = new PeerState(new PeerContext() {
			public void sendMessage(Id destination, Message message) {
				sent.add(message);
			}

			public boolean isMasterFor(InetAddress address) {
				// Claiming mastership for every address makes this peer answer each join itself.
				return true;
			}
		});
		InetAddress group = InetAddress.getByName("239.1.2.3");
		Id first = rice.pastry.Id.build(new int[] { 1 });
		Id second = rice.pastry.Id.build(new int[] { 2 });
		InetSocketAddress ring = new InetSocketAddress("10.0.0.1", 9001);

		state.processMessage(first, new WantToJoinMessage(first, group));
		assertTrue(sent.get(0) instanceof BootstrapMessage);
		state.processMessage(first, new JoinedMessage(first, group, ring));
		assertTrue(sent.get(1) instanceof JoinFinishedMessage);
		state.processMessage(second, new WantToJoinMessage(second, group));
		// The JoinTo carries exactly the address reported in the Joined message.
		assertEquals(Collections.singletonList(ring), ((JoinToMessage) sent.get(2)).getBootstrapPoints());
	}
}
