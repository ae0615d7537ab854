/*
 * Runs a command-line QCM client that registers, makes or takes one audio call, waits for it to
 * close and deregisters. The QCM listener callbacks print each event and put it on a queue. The
 * main thread reads that queue with await, which drops events of other types until the wanted type
 * arrives or 60 seconds pass with no event. The caller closes its own session after two seconds.
 * The callee accepts every ringing session and waits for a close.
 */
package org.valrolix.client.qcm.example;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.valrolix.client.common.ApplicationMediaDescription;
import org.valrolix.client.common.EventResult;
import org.valrolix.client.common.RegistrationResult;
import org.valrolix.client.common.SessionCloseResultEvent;
import org.valrolix.client.common.SessionEstablishResultEvent;
import org.valrolix.client.common.SessionEvent;
import org.valrolix.client.common.SessionRingingEvent;
import org.valrolix.client.common.SessionRingingResult;
import org.valrolix.client.qcm.QCM;
import org.valrolix.client.qcm.QCMSettings;
import org.valrolix.client.qcm.bqcm.IBQCM;
import org.valrolix.client.qcm.bqcm.QCMListener;
import org.valrolix.common.Codec;
import org.valrolix.common.ConnectionCharacteristics;
import org.valrolix.common.MediaDescription;
import org.valrolix.common.SessionUserQoS;

/**
 * A QCM client that registers, takes or makes one audio call with QoS, closes it and
 * deregisters, printing every event of its listener. Start it as callee, then as caller, with
 * another sipAgent.port:
 * <pre>
 * QCMExample callee bob@valrolix.org bobpass
 * QCMExample caller alice@valrolix.org secret bob@valrolix.org
 * </pre>
 */
public class QCMExample implements QCMListener {

	/**
	 * The caller's RTP source port; the application media description listens on this value plus 2
	 * (40002).
	 */
	private static final int AUDIO_PORT = 40000;
	/**
	 * Longest wait for any single event in await.
	 */
	private static final int WAIT_SECONDS = 60;

	/**
	 * Filled by listener callbacks and drained by the main thread, so the two exchange events
	 * through a thread-safe queue.
	 */
	private final BlockingQueue events = new LinkedBlockingQueue();

	public void notifyRegistrationResult(RegistrationResult res) {
		print(res);
	}

	public void notifyDeregistrationResult(boolean res) {
		System.out.println("QCM: deregistered " + res);
		// Queued as a Boolean so that await(Boolean.class) can match it.
		events.add(Boolean.valueOf(res));
	}

	/**
	 * Takes every call: the offer is answered with this machine's address, and the user accepts.
	 */
	public EventResult notifySessionEvent(SessionEvent evt) {
		print(evt);
		if (evt instanceof SessionRingingEvent) {
			SessionRingingResult result = new SessionRingingResult();
			result.setReponseFlag(true);
			// Answers with the local IP address taken from QCMSettings.
			result.setSourceIP(QCMSettings.getInstance().getLocalIpAddress());
			return result;
		}
		// Events other than ringing get no result.
		return null;
	}

	/** The application takes audio in PCMU or G729. */
	public List getAppMediaDescriptionList() {
		ApplicationMediaDescription audio = new ApplicationMediaDescription();
		audio.setMediaType("audio");
		// Listens two ports above the caller's source port, so both roles can run on one machine.
		audio.setListeningPort(AUDIO_PORT + 2);
		audio.setCodecList(new ArrayList());
		audio.getCodecList().add(codec("PCMU"));
		audio.getCodecList().add(codec("G729"));
		List list = new ArrayList();
		list.add(audio);
		return list;
	}

	private static Codec codec(String name) {
		Codec codec = new Codec();
		codec.setCodecName(name);
		return codec;
	}

	private void print(Object event) {
		System.out.println("QCM: " + event);
		events.add(event);
	}

	/** Waits for the next event of the type. */
	private Object await(Class type) throws InterruptedException {
		while (true) {
			Object event = events.poll(WAIT_SECONDS, TimeUnit.SECONDS);
			// No event within 60 s ends the wait with an IllegalStateException.
			if (event == null)
				throw new IllegalStateException("no " + type.getName() + " in " + WAIT_SECONDS + " s");
			// Events of other types are dropped; for example, a ringing event is lost while a
			// close is awaited.
			if (type.isInstance(event))
				return event;
		}
	}

	/** A telephony call with audio in PCMU or G729. */
	private static ConnectionCharacteristics audioCall() {
		ConnectionCharacteristics connInfo = new ConnectionCharacteristics();
		// Asks for QoS class gold for a telephony call.
		connInfo.setUserQosRequest(new SessionUserQoS("gold", SessionUserQoS.TELEPHONY));
		MediaDescription audio = new MediaDescription();
		audio.setMediaType("audio");
		audio.setTransportProtocol("RTP/AVP");
		audio.setSourcePort(AUDIO_PORT);
		// Requires both sending and receiving, and reserves in both directions.
		audio.setSendStrength(MediaDescription.MANDATORY);
		audio.setRecvStrength(MediaDescription.MANDATORY);
		audio.setReservationDirection(MediaDescription.SEND_RECEIVE);
		audio.addCodec(codec("PCMU"));
		audio.addCodec(codec("G729"));
		connInfo.addMedia(audio);
		return connInfo;
	}

	public static void main(String[] args) throws Exception {
		// A callee needs three arguments; a caller needs a fourth, the callee's address.
		if (args.length < 3 || (args[0].equals("caller") && args.length < 4)) {
			System.err.println("usage: QCMExample callee login password | caller login password callee");
			System.exit(2);
		}
		QCMExample example = new QCMExample();
		IBQCM bqcm = QCM.getBQCM(example);
		bqcm.registerUser(args[1], args[2]);
		// The run exits with status 1 when registration fails.
		if (!((RegistrationResult) example.await(RegistrationResult.class)).getRegistrationFlag())
			System.exit(1);

		if (args[0].equals("caller")) {
			// The session id is kept so that the caller can close this session later.
			String sessionId = bqcm.establishSessionWithId(args[3], audioCall());
			SessionEstablishResultEvent established =
				(SessionEstablishResultEvent) example.await(SessionEstablishResultEvent.class);
			if (established.isSetupFlag()) {
				// Holds the call for two seconds before closing it.
				Thread.sleep(2000);
				bqcm.closeSession(sessionId);
				example.await(SessionCloseResultEvent.class);
			}
		} else {
			// The callee does nothing until the caller's close arrives, which must come within 60
			// s of the previous event.
			example.await(SessionCloseResultEvent.class);
		}
		bqcm.deregisterUser();
		// Waits for the Boolean that notifyDeregistrationResult queues.
		example.await(Boolean.class);
		System.exit(0);
	}
}
