package ch.cydarel.iam.mcast.router.qos;

import java.net.InetSocketAddress;
import java.util.LinkedList;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.valrolix.client.qcm.QCM;
import org.valrolix.client.qcm.QCMInitializationException;
import org.valrolix.client.qcm.bqcm.BQCMException;
import org.valrolix.client.qcm.bqcm.IBQCM;
import org.valrolix.common.DataStream;
import org.valrolix.common.MediaDescription;
import org.valrolix.common.QoSAnswer;
import org.valrolix.common.QoSRequest;
import org.valrolix.common.QosCharacteristics;

/**
 * Reserves at the AQSSN through the QCM made for reservations without a call
 * (QCM.getOnDemandBQCM): one data stream from source to destination with the requirement's
 * bandwidth, delay and jitter. The QCM keeps the reservation alive until it is released. The
 * login, password and application type are the router.login, router.password and
 * router.applicationType settings of the qcm bundle, or system properties of the same names.
 */
public class QCMReservationService implements QoSReservationService {
	private static final Log log = LogFactory.getLog(QCMReservationService.class);

	private final IBQCM bqcm;
	private final String login;
	private final String password;
	private final String applicationType;

	public QCMReservationService() throws QCMInitializationException {
		bqcm = QCM.getOnDemandBQCM();
		login = setting("router.login");
		password = setting("router.password");
		applicationType = setting("router.applicationType");
	}

	private static String setting(String key) {
		String value = System.getProperty(key);
		return value != null ? value : ResourceBundle.getBundle("qcm").getString(key);
	}

	/**
	 * Null for a best-effort requirement: nothing is reserved.
	 */
	public ReservedResources reserveResources(InetSocketAddress source, InetSocketAddress destination,
			QoSRequirement req) throws QosReservationException {
		if (req.isBestEffort()) {
			return null;
		}
		QosCharacteristics qos = new QosCharacteristics();
		qos.setPeakBitRate((int) req.getBandwidth());
		qos.setMaxDelay(req.getDelay());
		qos.setMaxJitter(req.getJitter());
		LinkedList qosList = new LinkedList();
		qosList.add(qos);

		DataStream stream = new DataStream();
		stream.setSourcePort(source.getPort());
		stream.setDestinationPort(destination.getPort());
		stream.setTransportProtocol("TCP");
		stream.setSendStrength(MediaDescription.MANDATORY);
		stream.setRecvStrength(MediaDescription.NONE);
		stream.setQosCharacteritics(qosList);
		LinkedList streams = new LinkedList();
		streams.add(stream);

		QoSRequest request = new QoSRequest();
		request.setUserId(login);
		request.setPassword(password);
		request.setApplicationType(applicationType);
		request.setSourceIP(source.getAddress().getHostAddress());
		request.setDestinationIP(destination.getAddress().getHostAddress());
		request.setDataStreamList(streams);

		final QoSAnswer answer;
		try {
			answer = bqcm.performReservation(request);
		} catch (BQCMException e) {
			throw new QosReservationException(e);
		}
		if (answer == null) {
			throw new QosReservationException("no reservation from " + source + " to " + destination);
		}
		log.info("reserved " + req + " from " + source + " to " + destination + ": " + answer.getSessionId());
		return new ReservedResources() {
			public void releaseResources() {
				try {
					bqcm.closeReservation(answer.getSessionId(), applicationType);
					log.info("released " + answer.getSessionId());
				} catch (BQCMException e) {
					log.warn(e);
				}
			}
		};
	}
}
