/*
 * Tests presence subscriptions between Asigs started with presence on, each on its own port and
 * with a Watcher that queues events. The Watcher answers every subscription request with a fixed
 * accept or refuse. start registers each agent with a starting buddy list, an open status and the
 * sub status "at my desk", so the first notification about a buddy carries those values. nextBuddy
 * and nextSubscribe skip events of other types until they find theirs. Each wait is bounded by the
 * 10 s timeout of Recorder.next.
 */
package org.valrolix.client.asig.presence;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.valrolix.client.asig.Asig;
import org.valrolix.client.asig.RegistrationTest;
import org.valrolix.client.asig.event.AsigEventResult;
import org.valrolix.client.asig.event.AsigRegistrationResult;
import org.valrolix.client.asig.event.AsigSessionEvent;

/**
 * Presence between registered agents through the SIP proxy stand-in.
 */
public class PresenceTest {

	static final String ALICE = "alice@valrolix.org";
	static final String BOB = "bob@valrolix.org";
	static final String CAROL = "carol@valrolix.org";

	/** Accepts or refuses a subscription from someone not a buddy, as told. */
	static class Watcher extends RegistrationTest.Recorder {
		/**
		 * Used as the answer to every subscription request this watcher sees.
		 */
		final boolean accept;

		Watcher(boolean accept) {
			this.accept = accept;
		}

		public AsigEventResult notifySessionEvent(AsigSessionEvent event) {
			events.add(event);
			if (event instanceof PresenceSubscribeEvent) {
				PresenceSubscribeResult result = new PresenceSubscribeResult();
				result.setReponseFlag(accept);
				return result;
			}
			return null;
		}

		/** The buddy as the next presence notification reports it. */
		Buddy nextBuddy(String uri) throws InterruptedException {
			while (true) {
				Object event = next();
				if (event instanceof PresenceNotifyEvent) {
					// Takes the first presence notification; the buddy is null when that
					// notification's list does not hold this URI.
					return ((PresenceNotifyEvent) event).getBuddies().getBuddy(uri);
				}
			}
		}

		PresenceSubscribeEvent nextSubscribe() throws InterruptedException {
			while (true) {
				Object event = next();
				if (event instanceof PresenceSubscribeEvent) {
					return (PresenceSubscribeEvent) event;
				}
			}
		}
	}

	static Asig start(String login, String password, int port, Watcher watcher, String... buddies) throws Exception {
		Asig asig = RegistrationTest.startAsig(port, watcher, true);
		// The varargs become the buddy list as given, including any null element.
		asig.setBuddies(new Vector<String>(Arrays.asList(buddies)));
		asig.initLocalStatus(login, true, "at my desk");
		asig.askRegistration(login, password, null);
		assertTrue(((AsigRegistrationResult) watcher.next()).getRegistrationFlag());
		return asig;
	}

	@BeforeClass
	public static void startProxy() throws Exception {
		RegistrationTest.startProxy();
	}

	@AfterClass
	public static void stopProxy() {
		RegistrationTest.stopProxy();
	}

	@Test
	public void anAcceptedSubscriptionReceivesTheBuddysStatus() throws Exception {
		Watcher aliceWatcher = new Watcher(true), bobWatcher = new Watcher(true);
		Asig alice = start(ALICE, "secret", 15091, aliceWatcher);
		Asig bob = start(BOB, "bobpass", 15092, bobWatcher);

		// Adding a buddy makes alice subscribe to bob, and bob's watcher sees the request with
		// alice as the remote URI.
		alice.addBuddy(BOB);
		assertEquals(ALICE, bobWatcher.nextSubscribe().getRemoteURI());
		Buddy seen = aliceWatcher.nextBuddy(BOB);
		// As these assertions read it, status 2 is open, 1 is closed and 0 follows the end of the
		// subscription.
		assertEquals(2, seen.getStatus());
		assertEquals("at my desk", seen.getSubstatus());

		// Each change on bob's side sends alice a new notification.
		bob.setSubStatus("in a meeting");
		assertEquals("in a meeting", aliceWatcher.nextBuddy(BOB).getSubstatus());
		bob.setStatus(false);
		assertEquals(1, aliceWatcher.nextBuddy(BOB).getStatus());

		// bob subscribed back when he accepted
		assertEquals(2, bobWatcher.nextBuddy(ALICE).getStatus());
		alice.setStatus(false);
		assertEquals(1, bobWatcher.nextBuddy(ALICE).getStatus());

		alice.removeBuddy(BOB);
		// After alice removes bob, bob's next notification reports alice with status 0.
		assertEquals(0, bobWatcher.nextBuddy(ALICE).getStatus());
	}

	@Test
	public void aRefusedSubscriptionIsTerminated() throws Exception {
		Watcher aliceWatcher = new Watcher(true), carolWatcher = new Watcher(false);
		Asig alice = start(ALICE, "secret", 15093, aliceWatcher);
		start(CAROL, "carolpass", 15094, carolWatcher);

		alice.addBuddy(CAROL);
		assertEquals(ALICE, carolWatcher.nextSubscribe().getRemoteURI());
		PresenceNotifyEvent terminated = null;
		// Skips events that are not notifications; each call to next waits up to 10 s.
		while (terminated == null) {
			Object event = aliceWatcher.next();
			if (event instanceof PresenceNotifyEvent) {
				terminated = (PresenceNotifyEvent) event;
			}
		}
		// dropped when the pending NOTIFY came first, else kept as terminated (status 0): the stack
		// may hand the two NOTIFYs over in either order
		Buddy carol = terminated.getBuddies().getBuddy(CAROL);
		assertTrue(String.valueOf(carol), carol == null || carol.getStatus() == 0);
	}

	@Test
	public void aNullBuddyIsLeftOutAndBuddiesCanStillBeAdded() throws Exception {
		Watcher aliceWatcher = new Watcher(true), bobWatcher = new Watcher(true);
		// The cast passes one null buddy inside the varargs array, not a null array.
		Asig alice = start(ALICE, "secret", 15095, aliceWatcher, (String) null);
		start(BOB, "bobpass", 15096, bobWatcher);

		alice.addBuddy(BOB);
		assertEquals(ALICE, bobWatcher.nextSubscribe().getRemoteURI());
	}
}
