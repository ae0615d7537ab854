package org.valrolix.stubs.aqssn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;

/**
 * The AQSSN operations of the stand-in (service AQSSN, one instance for the server). A
 * reservation admits each data stream with the first of its QoS, in preference order, whose peak
 * bit rate still fits in the capacity; a stream without QoS is admitted best effort. The session
 * lasts the duration asked, and modifyReservation extends it; stopping releases it, or the streams
 * of the flows listed. Refusals are faults with the AQSSNException fault code.
 */
public class AQSSNService {

	static final QName FAULT_CODE = new QName("urn:ws.client.valrolix.org", "AQSSNException");

	/**
	 * A session ends this long after its duration runs out, so a renewal sent as it runs out
	 * (the QCM renews every duration) still finds it.
	 */
	private static final long GRACE_MS = 5000;

	private static int capacity;
	private static final Map<String, String> users = new HashMap<String, String>();
	private static final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
	private static int lastId;

	/** One reservation: its owner, its streams and when it ends. */
	static class Session {
		final String user;
		final List<DataStream> streams = new ArrayList<DataStream>();
		long expiresAt;

		Session(String user) {
			this.user = user;
		}
	}

	static synchronized void configure(int newCapacity, Map<String, String> newUsers) {
		capacity = newCapacity;
		users.clear();
		users.putAll(newUsers);
		sessions.clear();
	}

	/** The peak bit rate of the streams reserved now. */
	public static synchronized int getUsedBandwidth() {
		expire();
		int used = 0;
		for (Session session : sessions.values()) {
			for (DataStream stream : session.streams) {
				used += bandwidth(stream);
			}
		}
		return used;
	}

	/** The sessions reserved now. */
	public static synchronized List<String> getSessionIds() {
		expire();
		return new ArrayList<String>(sessions.keySet());
	}

	public QoSAnswer performReservation(QoSRequest qosRequest, int sessionDuration) throws AxisFault {
		synchronized (AQSSNService.class) {
			checkUser(qosRequest.getUserId(), qosRequest.getPassword());
			int free = capacity - getUsedBandwidth();
			Session session = new Session(qosRequest.getUserId());
			DataStream[] requested = qosRequest.getDataStreamList() == null ? new DataStream[0] : qosRequest.getDataStreamList();
			for (int i = 0; i < requested.length; i++) {
				DataStream stream = requested[i];
				QosCharacteristics granted = null;
				QosCharacteristics[] wanted = stream.getQosCharacteritics() == null ? new QosCharacteristics[0]
						: stream.getQosCharacteritics();
				for (int q = 0; q < wanted.length && granted == null; q++) {
					if (wanted[q].getPeakBitRate() <= free) {
						granted = wanted[q];
					}
				}
				if (wanted.length > 0 && granted == null) {
					throw fault("Not enough capacity for data stream " + i + ": " + free + " left of " + capacity);
				}
				stream.setQosCharacteritics(granted == null ? new QosCharacteristics[0] : new QosCharacteristics[] {granted});
				stream.setSendFlowId("F" + (++lastId));
				stream.setRecvFlowId("F" + (++lastId));
				free -= bandwidth(stream);
				session.streams.add(stream);
			}
			String sessionId = "R" + (++lastId);
			session.expiresAt = System.currentTimeMillis() + sessionDuration * 1000L + GRACE_MS;
			sessions.put(sessionId, session);

			QoSAnswer answer = new QoSAnswer();
			answer.setSessionId(sessionId);
			answer.setSourceIP(qosRequest.getSourceIP());
			answer.setDestinationIP(qosRequest.getDestinationIP());
			answer.setDataStreamList(requested);
			log("reserved " + sessionId + " for " + session.user + " (" + qosRequest.getApplicationType() + "), "
					+ requested.length + " stream(s), for " + sessionDuration + " s");
			return answer;
		}
	}

	public void modifyReservation(String login, String password, String applicationType, String sessionId,
			int newSessionDuration) throws AxisFault {
		synchronized (AQSSNService.class) {
			session(login, password, sessionId).expiresAt = System.currentTimeMillis() + newSessionDuration * 1000L + GRACE_MS;
			log("extended " + sessionId + " by " + newSessionDuration + " s");
		}
	}

	public void stopReservationWithList(String login, String password, String applicationType, String sessionId,
			String[] flowIdList) throws AxisFault {
		synchronized (AQSSNService.class) {
			Session session = session(login, password, sessionId);
			List<String> flows = flowIdList == null ? new ArrayList<String>() : Arrays.asList(flowIdList);
			for (Iterator<DataStream> i = session.streams.iterator(); i.hasNext();) {
				DataStream stream = i.next();
				if (flows.contains(stream.getSendFlowId()) || flows.contains(stream.getRecvFlowId())) {
					i.remove();
				}
			}
			if (session.streams.isEmpty()) {
				sessions.remove(sessionId);
			}
			log("released flows " + flows + " of " + sessionId);
		}
	}

	public void stopReservation(String login, String password, String applicationType, String sessionId)
			throws AxisFault {
		synchronized (AQSSNService.class) {
			session(login, password, sessionId);
			sessions.remove(sessionId);
			log("released " + sessionId);
		}
	}

	private static void checkUser(String login, String password) throws AxisFault {
		if (login == null || password == null || !password.equals(users.get(login))) {
			throw fault("Unknown user or wrong password: " + login);
		}
	}

	private static Session session(String login, String password, String sessionId) throws AxisFault {
		checkUser(login, password);
		expire();
		Session session = sessions.get(sessionId);
		if (session == null || !session.user.equals(login)) {
			throw fault("Unknown session: " + sessionId);
		}
		return session;
	}

	private static void expire() {
		long now = System.currentTimeMillis();
		for (Iterator<Map.Entry<String, Session>> i = sessions.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, Session> entry = i.next();
			if (entry.getValue().expiresAt < now) {
				log("expired " + entry.getKey());
				i.remove();
			}
		}
	}

	private static int bandwidth(DataStream stream) {
		QosCharacteristics[] granted = stream.getQosCharacteritics();
		return granted == null || granted.length == 0 ? 0 : granted[0].getPeakBitRate();
	}

	private static AxisFault fault(String reason) {
		log("refused: " + reason);
		return new AxisFault(FAULT_CODE, reason, null, null);
	}

	private static void log(String message) {
		System.out.println("AQSSN: " + message);
	}
}
