package org.valrolix.client.qcm;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.valrolix.client.common.ApplicationMediaDescription;
import org.valrolix.client.common.EventResult;
import org.valrolix.client.common.RegistrationResult;
import org.valrolix.client.common.SessionCloseResultEvent;
import org.valrolix.client.common.SessionEstablishResultEvent;
import org.valrolix.client.common.SessionEvent;
import org.valrolix.client.common.SessionRingingEvent;
import org.valrolix.client.common.SessionRingingResult;
import org.valrolix.client.qcm.bqcm.IBQCM;
import org.valrolix.client.qcm.bqcm.QCMListener;
import org.valrolix.common.Codec;
import org.valrolix.stubs.aqssn.AQSSNServer;
import org.valrolix.stubs.aqssn.AQSSNService;
import org.valrolix.stubs.sipproxy.SipProxy;

/**
 * Two QCM clients, as QCM.getBQCM wires them from the qcm settings, registered at the SIP proxy
 * stand-in and reserving at the AQSSN stand-in. Runs in a network namespace of its own (pom).
 */
public class QCMSessionTest {

	static final String ALICE = "alice@valrolix.org";
	static final String BOB = "bob@valrolix.org";

	/** Takes every call with PCMU on port 50002, and records what it hears. */
	static class Client implements QCMListener {
		/**
		 * Filled by the QCM callbacks and drained by next, which waits up to 15 s for each event.
		 */
		final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
		IBQCM bqcm;

		public void notifyRegistrationResult(RegistrationResult res) {
			events.add(res);
		}

		public void notifyDeregistrationResult(boolean res) {
			events.add(Boolean.valueOf(res));
		}

		public EventResult notifySessionEvent(SessionEvent evt) {
			events.add(evt);
			// Ringing is answered with acceptance from the local address of the settings, so every
			// incoming call is taken; other events need no answer.
			if (evt instanceof SessionRingingEvent) {
				SessionRingingResult result = new SessionRingingResult();
				result.setReponseFlag(true);
				result.setSourceIP(QCMSettings.getInstance().getLocalIpAddress());
				return result;
			}
			return null;
		}

		public List getAppMediaDescriptionList() {
			ApplicationMediaDescription audio = new ApplicationMediaDescription();
			audio.setMediaType("audio");
			audio.setListeningPort(50002);
			Codec pcmu = new Codec();
			pcmu.setCodecName("PCMU");
			List codecs = new ArrayList();
			codecs.add(pcmu);
			audio.setCodecList(codecs);
			List list = new ArrayList();
			list.add(audio);
			return list;
		}

		<T> T next(Class<T> type) throws InterruptedException {
			while (true) {
				// Events of other types are polled and dropped, so a test must wait for a client's
				// events in the order they arrive. A 15-second gap with no event fails the test.
				Object event = events.poll(15, TimeUnit.SECONDS);
				assertNotNull("no " + type.getSimpleName(), event);
				if (type.isInstance(event))
					return type.cast(event);
			}
		}

		void register(String login, String valrolixPassword, String sipPassword) throws Exception {
			// The login doubles as the SIP user name, and success is confirmed only through the
			// queued RegistrationResult.
			bqcm.registerUser(login, valrolixPassword, login, sipPassword);
			assertTrue(next(RegistrationResult.class).getRegistrationFlag());
		}

		void deregister() throws Exception {
			bqcm.deregisterUser();
			assertEquals(Boolean.TRUE, next(Boolean.class));
		}
	}

	static SipProxy proxy;
	static AQSSNServer aqssn;
	static Client alice = new Client(), bob = new Client();

	@BeforeClass
	public static void start() throws Exception {
		Map<String, String> users = new HashMap<String, String>();
		users.put(ALICE, "secret");
		users.put(BOB, "bobpass");
		QCMSettings settings = QCMSettings.getInstance();
		proxy = new SipProxy(settings.getEqsipProxyAddress(), settings.getEqsipProxyPort(), users);
		proxy.start();
		// A capacity of 1000 leaves room for every call here, so the refusal test turns on the
		// password alone.
		aqssn = new AQSSNServer("127.0.0.1", 8080, 1000, users);
		// Each client's SIP agent takes the port set just before its getBQCM, so the two listen on
		// different ports.
		settings.setSipAgentPort(5071);
		alice.bqcm = QCM.getBQCM(alice);
		settings.setSipAgentPort(5072);
		bob.bqcm = QCM.getBQCM(bob);
	}

	@AfterClass
	public static void stop() {
		aqssn.stop();
		proxy.stop();
	}

	@Test
	public void callWithAReservationThenClose() throws Exception {
		alice.register(ALICE, "secret", "secret");
		bob.register(BOB, "bobpass", "bobpass");
		// The id returned at once is the one that both sides' established events must carry.
		String sessionId = alice.bqcm.establishSessionWithId(BOB,
				OnDemandReservationTest.telephony(50000, 0, "PCMU"));
		SessionEstablishResultEvent established = alice.next(SessionEstablishResultEvent.class);
		assertTrue(established.toString(), established.isSetupFlag());
		assertEquals(sessionId, established.getSessionId());
		assertEquals(sessionId, bob.next(SessionEstablishResultEvent.class).getSessionId());
		assertEquals(1, AQSSNService.getSessionIds().size());

		alice.bqcm.closeSession(sessionId);
		assertTrue(alice.next(SessionCloseResultEvent.class).isReleaseFlag());
		assertEquals(sessionId, bob.next(SessionCloseResultEvent.class).getSessionId());
		// Closing the call also releases its reservation.
		assertTrue(AQSSNService.getSessionIds().isEmpty());
		alice.deregister();
		bob.deregister();
	}

	@Test
	public void forcedDeregistrationClosesTheSessionFirst() throws Exception {
		alice.register(ALICE, "secret", "secret");
		bob.register(BOB, "bobpass", "bobpass");
		alice.bqcm.establishSession(BOB, OnDemandReservationTest.telephony(50000, 0, "PCMU"));
		// Each client has its own queue, so waiting for Bob before Alice loses nothing of Alice's
		// events.
		assertTrue(bob.next(SessionEstablishResultEvent.class).isSetupFlag());
		assertTrue(alice.next(SessionEstablishResultEvent.class).isSetupFlag());

		// A forced deregistration yields the close of the call first and then the deregistration
		// result, in that queue order; Alice hears the close, and the reservation is gone.
		bob.bqcm.forceDeregisterUser();
		assertTrue(bob.next(SessionCloseResultEvent.class).isReleaseFlag());
		assertEquals(Boolean.TRUE, bob.next(Boolean.class));
		assertTrue(alice.next(SessionCloseResultEvent.class).isReleaseFlag());
		assertTrue(AQSSNService.getSessionIds().isEmpty());
		alice.deregister();
	}

	@Test
	public void aRefusedReservationEndsTheCall() throws Exception {
		// the ValroLix password is not the AQSSN's, the SIP one is right
		alice.register(ALICE, "wrong", "secret");
		bob.register(BOB, "bobpass", "bobpass");
		alice.bqcm.establishSession(BOB, OnDemandReservationTest.telephony(50000, 0, "PCMU"));
		SessionEstablishResultEvent refused = alice.next(SessionEstablishResultEvent.class);
		assertFalse(refused.isSetupFlag());
		// The AQSSN refusal reaches the caller as the setup event's message, and the callee sees
		// the setup fail too.
		assertEquals("Unknown user or wrong password: " + ALICE, refused.getMessage());
		assertFalse(bob.next(SessionEstablishResultEvent.class).isSetupFlag());
		alice.deregister();
		bob.deregister();
	}
}
