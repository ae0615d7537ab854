package org.valrolix.client.qcm;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.valrolix.client.qcm.bqcm.BQCM;
import org.valrolix.client.qcm.bqcm.BQCMException;
import org.valrolix.client.qcm.bqcm.ReservedConnectionCharacteristics;
import org.valrolix.client.qcm.bqcm.ReservedMediaDescription;
import org.valrolix.common.Codec;
import org.valrolix.common.ConnectionCharacteristics;
import org.valrolix.common.DataStream;
import org.valrolix.common.MediaDescription;
import org.valrolix.common.QoSAnswer;
import org.valrolix.common.QoSRequest;
import org.valrolix.common.QosCharacteristics;
import org.valrolix.common.SessionUserQoS;
import org.valrolix.stubs.aqssn.AQSSNServer;
import org.valrolix.stubs.aqssn.AQSSNService;

/**
 * On-demand reservations through the AQSSN stand-in, at the aqssn.location of the qcm settings.
 */
public class OnDemandReservationTest {

	/**
	 * Started once for the class; its sessions and bandwidth live in AQSSNService statics, not in
	 * this object.
	 */
	static AQSSNServer server;

	@BeforeClass
	public static void startAQSSN() throws Exception {
		Map<String, String> users = new HashMap<String, String>();
		users.put("alice@valrolix.org", "secret");
		// A capacity of 150 admits one PCMU reservation of 80 but not two, which the capacity
		// assertions below rely on.
		server = new AQSSNServer("127.0.0.1", 8080, 150, users);
	}

	@AfterClass
	public static void stopAQSSN() {
		server.stop();
	}

	@After
	public void defaultImplementation() {
		// Without this, a mockup chosen in one test would answer the reservations of later ones.
		System.clearProperty("aqssn.impl");
	}

	/** A telephony call: audio with G729 preferred to PCMU, no QoS given (the repository's). */
	public static ConnectionCharacteristics telephony(int sourcePort, int destinationPort, String... codecs) {
		ConnectionCharacteristics connInfo = new ConnectionCharacteristics();
		connInfo.setSourceIP("127.0.0.1");
		connInfo.setDestinationIP("127.0.0.2");
		connInfo.setUserQosRequest(new SessionUserQoS("gold", SessionUserQoS.TELEPHONY));
		MediaDescription audio = new MediaDescription();
		audio.setMediaType("audio");
		audio.setTransportProtocol("RTP/AVP");
		audio.setSourcePort(sourcePort);
		audio.setDestinationPort(destinationPort);
		audio.setSendStrength(MediaDescription.MANDATORY);
		audio.setRecvStrength(MediaDescription.MANDATORY);
		// Codecs are added in the order given; the first test shows that when both fit, the first
		// one listed is granted.
		for (String name : codecs) {
			Codec codec = new Codec();
			codec.setCodecName(name);
			audio.addCodec(codec);
		}
		connInfo.addMedia(audio);
		return connInfo;
	}

	@Test
	public void reservationMadeKeptAndClosed() throws Exception {
		BQCM bqcm = (BQCM) QCM.getOnDemandBQCM();
		// 150 of capacity: PCMU (80) fits, and is what is granted first
		ReservedConnectionCharacteristics reserved = bqcm.performReservation("alice@valrolix.org", "secret",
				telephony(4000, 5000, "PCMU", "G729"));
		assertEquals(Arrays.asList(reserved.getSessionId()), AQSSNService.getSessionIds());
		assertEquals(80, AQSSNService.getUsedBandwidth());
		ReservedMediaDescription audio = (ReservedMediaDescription) reserved.getMediaList().get(0);
		assertNotNull(audio.getSendFlowId());
		assertNotNull(audio.getRecvFlowId());
		Codec codec = (Codec) audio.getCodecList().get(0);
		assertEquals("PCMU", codec.getCodecName());
		assertEquals(80, ((QosCharacteristics) codec.getQosCharacteristicsList().get(0)).getPeakBitRate());

		// the second does not fit with PCMU any more, G729 does
		ReservedConnectionCharacteristics second = bqcm.performReservation("alice@valrolix.org", "secret",
				telephony(4002, 5002, "PCMU", "G729"));
		// With 70 left, PCMU's 80 no longer fits and G729 is granted; used goes from 80 to 104, so
		// G729 takes 24.
		assertEquals("G729", ((Codec) ((ReservedMediaDescription) second.getMediaList().get(0)).getCodecList().get(0)).getCodecName());
		assertEquals(104, AQSSNService.getUsedBandwidth());

		bqcm.closeReservation(second.getSessionId(), SessionUserQoS.TELEPHONY,
				Arrays.asList(((ReservedMediaDescription) second.getMediaList().get(0)).getSendFlowId()));
		assertEquals(80, AQSSNService.getUsedBandwidth());
		bqcm.closeReservation(reserved.getSessionId(), SessionUserQoS.TELEPHONY);
		assertEquals(0, AQSSNService.getSessionIds().size());
	}

	@Test
	public void requestAnsweredByTheAQSSN() throws Exception {
		QosCharacteristics qos = new QosCharacteristics();
		// A peak of 50 fits in the full capacity of 150, since the other tests release their
		// reservations.
		qos.setPeakBitRate(50);
		qos.setMaxDelay(100);
		DataStream stream = new DataStream();
		stream.setSourcePort(6000);
		stream.setDestinationPort(6000);
		stream.setTransportProtocol("UDP");
		stream.setQosCharacteritics(new LinkedList(Arrays.asList(qos)));
		QoSRequest request = new QoSRequest();
		request.setUserId("alice@valrolix.org");
		request.setPassword("secret");
		request.setApplicationType(SessionUserQoS.MM_STREAMING);
		request.setSourceIP("127.0.0.1");
		request.setDestinationIP("127.0.0.2");
		request.setDataStreamList(new LinkedList(Arrays.asList(stream)));

		BQCM bqcm = (BQCM) QCM.getOnDemandBQCM();
		QoSAnswer answer = bqcm.performReservation(request);
		assertEquals(Arrays.asList(answer.getSessionId()), AQSSNService.getSessionIds());
		DataStream granted = (DataStream) answer.getDataStreamList().get(0);
		assertEquals(50, ((QosCharacteristics) granted.getQosCharacteritics().get(0)).getPeakBitRate());
		assertNotNull(granted.getSendFlowId());
		bqcm.closeReservation(answer.getSessionId(), SessionUserQoS.MM_STREAMING);
		assertTrue(AQSSNService.getSessionIds().isEmpty());
	}

	@Test
	public void refusalsReachTheCaller() throws Exception {
		BQCM bqcm = (BQCM) QCM.getOnDemandBQCM();
		try {
			bqcm.performReservation("alice@valrolix.org", "wrong", telephony(4004, 5004, "PCMU"));
			fail("a wrong password is refused");
		} catch (BQCMException e) {
			assertEquals("Unknown user or wrong password: alice@valrolix.org", e.getMessage());
		}
		ReservedConnectionCharacteristics first = bqcm.performReservation("alice@valrolix.org", "secret",
				telephony(4006, 5006, "PCMU"));
		try {
			bqcm.performReservation("alice@valrolix.org", "secret", telephony(4008, 5008, "PCMU", "PCMA"));
			fail("no capacity is refused");
		} catch (BQCMException e) {
			// 150 minus the first reservation's 80 leaves 70, which neither PCMU nor PCMA fits;
			// the finally releases the first reservation even when this assertion fails.
			assertEquals("Not enough capacity for data stream 0: 70 left of 150", e.getMessage());
		} finally {
			bqcm.closeReservation(first.getSessionId(), SessionUserQoS.TELEPHONY);
		}
	}

	@Test
	public void theMockupIsChosenByTheSetting() throws Exception {
		// Each fetch below follows a change of the property, and the test expects each fetch to
		// use the class named at that moment.
		System.setProperty("aqssn.impl", "org.valrolix.client.qcm.aqssn.mockup.DummyAQSSNFilter");
		ReservedConnectionCharacteristics reserved = ((BQCM) QCM.getOnDemandBQCM()).performReservation(
				"alice@valrolix.org", "any", telephony(4012, 5012, "PCMU"));
		assertEquals("12345", reserved.getSessionId());
		assertTrue(AQSSNService.getSessionIds().isEmpty());

		System.setProperty("aqssn.impl", "org.valrolix.client.qcm.aqssn.mockup.DummyAQSSNFailed");
		// The failing mockup yields null rather than an exception.
		assertNull(((BQCM) QCM.getOnDemandBQCM()).performReservation("alice@valrolix.org", "any",
				telephony(4014, 5014, "PCMU")));
		System.setProperty("aqssn.impl", "org.valrolix.client.qcm.aqssn.mockup.DummyAQSSNException");
		try {
			((BQCM) QCM.getOnDemandBQCM()).performReservation("alice@valrolix.org", "any", telephony(4016, 5016, "PCMU"));
			fail("the mockup throws");
		} catch (BQCMException e) {
			// as written
		}
	}
}
