/*
 * Tests registration against a SIP proxy that runs on loopback port 15060, started once per class
 * with three user accounts. Each test starts its own Asig on a separate port and reads what it
 * reports through a Recorder. The Recorder queues every callback and hands them out in arrival
 * order, waiting at most ten seconds for each. SessionTest and PresenceTest reuse startProxy,
 * stopProxy, startAsig and Recorder, so a change to these affects those classes too.
 */
package org.valrolix.client.asig;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.valrolix.client.asig.event.AsigEventResult;
import org.valrolix.client.asig.event.AsigRegistrationResult;
import org.valrolix.client.asig.event.AsigSessionEvent;
import org.valrolix.stubs.sipproxy.SipProxy;

/**
 * Registration of an Asig, as a caller starts it, with the SIP proxy stand-in on loopback.
 */
public class RegistrationTest {

	public static final int PROXY_PORT = 15060;
	static SipProxy proxy;

	/** Collects what the Asig reports. */
	public static class Recorder implements AsigListener {
		/**
		 * Filled on the Asig's threads and drained on the test thread; the blocking queue lets
		 * poll wait for the next event.
		 */
		protected final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

		public void notifyRegistrationResult(AsigRegistrationResult registrationResult) {
			events.add(registrationResult);
		}

		public void notifyDeregistrationResult(boolean success) {
			events.add(Boolean.valueOf(success));
		}

		public AsigEventResult notifySessionEvent(AsigSessionEvent event) {
			events.add(event);
			return null;
		}

		public Object next() throws InterruptedException {
			// A timeout gives null, which the assert below turns into a failure.
			Object event = events.poll(10, TimeUnit.SECONDS);
			assertNotNull("no event from the Asig", event);
			return event;
		}
	}

	@BeforeClass
	public static void startProxy() throws Exception {
		Map<String, String> users = new HashMap<String, String>();
		// Keys are logins in user@host form and values are passwords; the tests' registration
		// calls must use these pairs.
		users.put("alice@valrolix.org", "secret");
		users.put("bob@valrolix.org", "bobpass");
		users.put("carol@valrolix.org", "carolpass");
		proxy = new SipProxy("127.0.0.1", PROXY_PORT, users);
		proxy.start();
	}

	@AfterClass
	public static void stopProxy() {
		proxy.stop();
	}

	public static Asig startAsig(int port, Recorder recorder, boolean presence) throws AsigException {
		Properties properties = new Properties();
		properties.setProperty("org.valrolix.asig.SIP_PROXY_ADDRESS", "127.0.0.1");
		properties.setProperty("org.valrolix.asig.SIP_PROXY_PORT", String.valueOf(PROXY_PORT));
		properties.setProperty("org.valrolix.asig.HOST_ADDRESS", "127.0.0.1");
		properties.setProperty("org.valrolix.asig.HOST_PORT", String.valueOf(port));
		properties.setProperty("org.valrolix.asig.SIP_LOG_PATH", "target/");
		properties.setProperty("org.valrolix.asig.PRESENCE", String.valueOf(presence));
		Asig asig = new Asig();
		asig.initAsig(properties, recorder);
		return asig;
	}

	@Test
	public void registerRefreshAndDeregister() throws Exception {
		Recorder recorder = new Recorder();
		Asig asig = startAsig(15071, recorder, false);
		// Asks for a 7-second registration, which the result must echo as its duration.
		asig.askRegistration("alice@valrolix.org", "secret", null, 7);
		AsigRegistrationResult result = (AsigRegistrationResult) recorder.next();
		assertTrue(result.toString(), result.getRegistrationFlag());
		assertEquals(7, result.getRegistrationDuration());
		assertNotNull(result.getRegistrationId());
		// The proxy's binding is the Asig's contact: local address, the test's port, UDP
		// transport.
		assertEquals("sip:alice@127.0.0.1:15071;transport=udp", proxy.getBinding("alice@valrolix.org").toString());

		// refreshed 5 s before the 7 s run out
		AsigRegistrationResult refreshed = (AsigRegistrationResult) recorder.next();
		assertTrue(refreshed.getRegistrationFlag());
		// A refresh keeps the registration id of the first result.
		assertEquals(result.getRegistrationId(), refreshed.getRegistrationId());

		asig.askDeregistration(result.getRegistrationId(), "alice@valrolix.org", "secret");
		assertEquals(Boolean.TRUE, recorder.next());
		// Deregistration reports TRUE through notifyDeregistrationResult, and the proxy drops the
		// binding.
		assertNull(proxy.getBinding("alice@valrolix.org"));

		// registered again for an hour: the old registration's timer refreshes nothing
		asig.askRegistration("alice@valrolix.org", "secret", null, 3600);
		assertEquals(3600, ((AsigRegistrationResult) recorder.next()).getRegistrationDuration());
		// Polled directly rather than through next, because here the absence of any event within 5
		// s is what passes.
		assertNull(recorder.events.poll(5, TimeUnit.SECONDS));
	}

	@Test(expected = AsigException.class)
	public void initWithoutTheProxyAddressFails() throws Exception {
		// Empty properties lack the proxy address, so initAsig must throw.
		new Asig().initAsig(new Properties(), new Recorder());
	}

	@Test
	public void aWrongPasswordFails() throws Exception {
		Recorder recorder = new Recorder();
		Asig asig = startAsig(15072, recorder, false);
		// This overload takes the proxy as host:port and no duration.
		asig.askRegistration("bob@valrolix.org", "wrong", "127.0.0.1:" + PROXY_PORT);
		AsigRegistrationResult result = (AsigRegistrationResult) recorder.next();
		assertFalse(result.getRegistrationFlag());
		// A failed registration leaves no binding for that login.
		assertNull(proxy.getBinding("bob@valrolix.org"));
	}
}
