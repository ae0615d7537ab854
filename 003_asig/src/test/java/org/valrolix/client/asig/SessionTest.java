/*
 * Runs call set-up, cancel and decline between two Asigs registered once for the whole class
 * through RegistrationTest's proxy: alice on port 15081 and bob on 15082. Each Agent answers
 * session callbacks as an application would and records every event. Tests wait for an event of a
 * given type with next(Class), because events of different types can arrive interleaved. The
 * agents and Asigs are static and shared by all tests, so forgetEarlierEvents empties the queues
 * before each test. Any test that changes an agent's flag or delay puts it back in a finally
 * block.
 */
package org.valrolix.client.asig;

import static org.junit.Assert.*;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.valrolix.client.asig.event.AsigEventResult;
import org.valrolix.client.asig.event.AsigRegistrationResult;
import org.valrolix.client.asig.event.AsigSessionCanceledResultEvent;
import org.valrolix.client.asig.event.AsigSessionCloseResultEvent;
import org.valrolix.client.asig.event.AsigSessionEstablishResultEvent;
import org.valrolix.client.asig.event.AsigSessionEvent;
import org.valrolix.client.asig.event.AsigSessionProgressEvent;
import org.valrolix.client.asig.event.AsigSessionProgressResult;
import org.valrolix.client.asig.event.AsigSessionRingingEvent;
import org.valrolix.client.asig.event.AsigSessionRingingResult;
import org.valrolix.client.asig.event.AsigSessionUpdateEvent;
import org.valrolix.client.asig.sdp.AsigCodec;
import org.valrolix.client.asig.sdp.AsigCodecAttributes;
import org.valrolix.client.asig.sdp.AsigConnectionCharacteristics;
import org.valrolix.client.asig.sdp.AsigMediaDescription;

/**
 * Sessions between two registered agents through the SIP proxy stand-in.
 */
public class SessionTest {

	static final String ALICE = "alice@valrolix.org";
	static final String BOB = "bob@valrolix.org";

	/**
	 * Answers as an application would: a ringing without alert with its own media, progress with
	 * the answer it got, a ringing with alert as acceptUser says.
	 */
	static class Agent extends RegistrationTest.Recorder {
		final int mediaPort;
		/**
		 * Volatile because the test thread sets these fields while the Asig's callback thread
		 * reads them.
		 */
		volatile boolean acceptUser = true;
		volatile long ringDelay = 0;
		volatile long progressDelay = 0;

		Agent(int mediaPort) {
			this.mediaPort = mediaPort;
		}

		public AsigEventResult notifySessionEvent(AsigSessionEvent event) {
			events.add(event);
			if (event instanceof AsigSessionRingingEvent) {
				AsigSessionRingingEvent ringing = (AsigSessionRingingEvent) event;
				AsigSessionRingingResult result = new AsigSessionRingingResult();
				// The first ringing, which does not alert, carries the caller's offer and is
				// answered with this agent's media. The later alerting one is answered with
				// acceptUser after ringDelay.
				if (ringing.alertUser()) {
					sleep(ringDelay);
					result.setReponseFlag(acceptUser);
				} else {
					result.setReponseFlag(true);
					result.setConnectionCharacteristics(media(mediaPort));
				}
				return result;
			}
			if (event instanceof AsigSessionProgressEvent) {
				// Sleeping here holds back the caller's reply to the 183, which gives
				// cancelDuringSetUp time to cancel in between.
				sleep(progressDelay);
				AsigSessionProgressResult result = new AsigSessionProgressResult();
				result.setResponseFlag(true);
				result.setConnectionCharacteristics(((AsigSessionProgressEvent) event).getConnectionCharacteristics());
				return result;
			}
			return null;
		}

		/**
		 * The first event of that type, leaving the others: the stack may tell the answers to two
		 * requests (UPDATE and INVITE) in either order.
		 */
		<T> T next(Class<T> type) throws InterruptedException {
			// Up to 100 rounds of 100 ms, so about the same 10 s limit as Recorder.next.
			for (int i = 0; i < 100; i++) {
				for (Object event : events) {
					// The queue's iterator is weakly consistent, so events added meanwhile do not
					// break the loop. Removing takes out only this event and leaves events of
					// other types for later calls.
					if (type.isInstance(event) && events.remove(event)) {
						return type.cast(event);
					}
				}
				Thread.sleep(100);
			}
			throw new AssertionError("no " + type.getSimpleName() + " from the Asig");
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the interruption is not lost; the callback then goes
			// on without the full delay.
			Thread.currentThread().interrupt();
		}
	}

	static AsigConnectionCharacteristics media(int port) {
		AsigCodecAttributes attributes = new AsigCodecAttributes();
		attributes.setClockRate(8000);
		attributes.setPtNumber(0);
		attributes.setnbChannel(1);
		AsigCodec codec = new AsigCodec();
		codec.setCodecName("PCMU");
		codec.setAttributes(attributes);
		AsigMediaDescription audio = new AsigMediaDescription();
		audio.setMediaType("audio");
		audio.setTransportProtocol("RTP/AVP");
		audio.setLocalPort(port);
		audio.addCodec(codec);
		AsigConnectionCharacteristics connInfo = new AsigConnectionCharacteristics();
		connInfo.setLocalIP("127.0.0.1");
		connInfo.addMedia(audio);
		return connInfo;
	}

	static Asig alice, bob;
	/**
	 * These media ports are what each agent puts in its answer to the first ringing. For example,
	 * bob's 50000 must come back to alice as the remote port.
	 */
	static Agent aliceAgent = new Agent(40000), bobAgent = new Agent(50000);

	@BeforeClass
	public static void registerBoth() throws Exception {
		RegistrationTest.startProxy();
		alice = RegistrationTest.startAsig(15081, aliceAgent, false);
		bob = RegistrationTest.startAsig(15082, bobAgent, false);
		// Both registrations are started before either is awaited, and each agent picks out its
		// own result by type.
		alice.askRegistration(ALICE, "secret", null);
		bob.askRegistration(BOB, "bobpass", null);
		assertTrue(aliceAgent.next(AsigRegistrationResult.class).getRegistrationFlag());
		assertTrue(bobAgent.next(AsigRegistrationResult.class).getRegistrationFlag());
	}

	@Before
	public void forgetEarlierEvents() {
		// Drops events left over from earlier tests, such as late close results, so that
		// next(Class) cannot match them.
		aliceAgent.events.clear();
		bobAgent.events.clear();
	}

	@AfterClass
	public static void stopProxy() {
		RegistrationTest.stopProxy();
	}

	@Test
	public void setUpAndRelease() throws Exception {
		// Expected order: bob gets a non-alerting ringing with the offer, then alice gets progress
		// carrying bob's media and then an update. Bob next gets an alerting ringing, and finally
		// both sides report the session established.
		String sessionId = alice.askSessionSetup(ALICE, "secret", BOB, media(40000));
		assertNotNull(sessionId);

		AsigSessionRingingEvent offer = bobAgent.next(AsigSessionRingingEvent.class);
		assertFalse(offer.alertUser());
		assertEquals(ALICE, offer.getCallerLogin());
		assertEquals(sessionId, offer.getSessionId());
		AsigSessionProgressEvent progress = aliceAgent.next(AsigSessionProgressEvent.class);
		assertEquals(50000, ((AsigMediaDescription) progress.getConnectionCharacteristics().getMediaList().get(0)).getRemotePort());
		aliceAgent.next(AsigSessionUpdateEvent.class);
		assertTrue(bobAgent.next(AsigSessionRingingEvent.class).alertUser());

		AsigSessionEstablishResultEvent aliceEstablished = aliceAgent.next(AsigSessionEstablishResultEvent.class);
		assertTrue(aliceEstablished.toString(), aliceEstablished.isSetupFlag());
		assertEquals(sessionId, aliceEstablished.getSessionId());
		assertTrue(bobAgent.next(AsigSessionEstablishResultEvent.class).isSetupFlag());

		// A release from alice must close the session on both sides under the same session id.
		alice.askSessionRelease(sessionId, ALICE, "secret");
		AsigSessionCloseResultEvent aliceClosed = aliceAgent.next(AsigSessionCloseResultEvent.class);
		assertTrue(aliceClosed.isReleaseFlag());
		AsigSessionCloseResultEvent bobClosed = bobAgent.next(AsigSessionCloseResultEvent.class);
		assertTrue(bobClosed.isReleaseFlag());
		assertEquals(sessionId, bobClosed.getSessionId());
	}

	@Test
	public void cancelDuringSetUp() throws Exception {
		// the caller takes its time with the 183, and cancels meanwhile
		aliceAgent.progressDelay = 1000;
		try {
			String sessionId = alice.askSessionSetup(ALICE, "secret", BOB, media(40002));
			aliceAgent.next(AsigSessionProgressEvent.class);
			// Cancelled while alice's agent is still sleeping in the progress callback, so before
			// set-up completes.
			alice.askSessionCancel(sessionId);
			assertEquals(sessionId, bobAgent.next(AsigSessionCanceledResultEvent.class).getSessionId());
			assertFalse(bobAgent.next(AsigSessionEstablishResultEvent.class).isSetupFlag());
			assertEquals(sessionId, aliceAgent.next(AsigSessionCanceledResultEvent.class).getSessionId());
			AsigSessionEstablishResultEvent result = aliceAgent.next(AsigSessionEstablishResultEvent.class);
			assertFalse(result.isSetupFlag());
			// The failure message begins with the SIP status code, here 487.
			assertTrue(result.getMessage(), result.getMessage().startsWith("487"));
		} finally {
			aliceAgent.progressDelay = 0;
		}
	}

	@Test
	public void aDeclinedCallFails() throws Exception {
		// Bob declines at the alerting ringing, so alice's result must carry a message beginning
		// with 603.
		bobAgent.acceptUser = false;
		try {
			alice.askSessionSetup(ALICE, "secret", BOB, media(40004));
			AsigSessionEstablishResultEvent result = aliceAgent.next(AsigSessionEstablishResultEvent.class);
			assertFalse(result.isSetupFlag());
			assertTrue(result.getMessage(), result.getMessage().startsWith("603"));
		} finally {
			// Put back so later tests with the shared agent are accepted again.
			bobAgent.acceptUser = true;
		}
	}
}
