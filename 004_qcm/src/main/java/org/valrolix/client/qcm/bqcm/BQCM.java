package org.valrolix.client.qcm.bqcm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.valrolix.client.asig.AsigException;
import org.valrolix.client.asig.IAsig;
import org.valrolix.client.asig.sdp.AsigConnectionCharacteristics;
import org.valrolix.client.qcm.QCMSettings;
import org.valrolix.client.qcm.aqssn.AQSSNException;
import org.valrolix.client.qcm.aqssn.AQSSNFactory;
import org.valrolix.client.qcm.aqssn.IAQSSN;
import org.valrolix.client.qcm.util.LogUtils;
import org.valrolix.common.ConnectionCharacteristics;
import org.valrolix.common.MediaDescription;
import org.valrolix.common.QoSAnswer;
import org.valrolix.common.QoSRequest;
import org.valrolix.common.SessionUserQoS;

/**
 *
 * The BQCM implementation.
 * All the public methods of the BQCM interface.
 * 
 */
public class BQCM implements IBQCM {		

	/**
	 * Poll interval (ms) while waiting for sessions to close; with the 6000 ms time out this is
	 * roughly 20 checks.
	 */
	private static final int CLOSE_WAITING_TIME = 300;

	/**
	 * Maximum time (ms) to wait for all sessions to be closed
	 */
	private static final long SESSION_CLOSING_TIME_OUT = 6000L;

	/**
	 * Logger
	 */
	private static Logger logger = Logger.getLogger(BQCM.class.getName()); 

	/**
	 * Asig module to send SIP messages 
	 */
	private IAsig asig;

	/**
	 * BQCM state holder  
	 */
	private BQCMStateHolder bqcmStateHolder;

	/**
	 * BQCM event handler 
	 */
	private BQCMEventHandler eventHandler;

	/**
	 * Utility class to get ConnectionCharacteristics filled with 
	 * all informations returned by the SDP 
	 */
	private ConnectionCharacteristicsHelper connectionCharacteristicsHelper;


	/**
	 * Timer manager 
	 */
	private TimerManager timerManager = new TimerManager();
	
	/** user login (for on demand only)*/ 
	private String onDemandLogin;	
	/** user password (for on demand only)*/
	private String onDemandPassword;
	
	

	/**
	 * Subscribe to the interface listener QCMListener
	 * @param qcmListener the qcmListener to set
	 */
	public void setQcmListener(QCMListener qcmListener) {
		eventHandler.setQcmListener(qcmListener);
	}

	/**
	 * Ask to register user
	 * @param login
	 * @param passwd
	 * @throws AlreadyRegisteredException
	 * @throws BQCMException 
	 */
	public void registerUser(String login, String passwd) throws AlreadyRegisteredException, BQCMException {

		// The ValroLix credentials are reused unchanged as the SIP credentials.
		registerUser(login, passwd, login, passwd);

	}

	/**
	 * Ask to register user
	 * @param valrolixLogin
	 * @param valrolixPasswd
	 * @param sipLogin
	 * @param sipPasswd
	 * @throws AlreadyRegisteredException
	 * @throws BQCMException
	 */
	public void registerUser(String valrolixLogin, String valrolixPasswd, String sipLogin,
			String sipPasswd) throws AlreadyRegisteredException, BQCMException {


		logger.finest(	"valrolixLogin = " 	+ valrolixLogin 					+ 
						", valrolixPasswd = ****" 							+
						", sipLogin = " 	+ sipLogin 						+ 
						", sipPasswd = ****"						);

		// Login must contain one "@" separating name and domain
		if (valrolixLogin.indexOf("@") < 0) {
			throw new BQCMException("valrolixLogin must contain '" + "@" + "'" + " character. Valid valrolixLogin format is : name" + "@" 
					+ "domain");
		}

		// Only the presence of '@' and its position at either end are checked. For example,
		// "name@domain" passes, while "@domain" and "name@" fail.
		if (valrolixLogin.startsWith("@") || valrolixLogin.endsWith("@")) {
			throw new BQCMException("Invalid format for valrolixLogin. Valid valrolixLogin format is : name" + "@" + "domain");
		}

		// Login must contain one "@" separating name and domain
		if (sipLogin.indexOf("@") < 0) {
			throw new BQCMException("sipLogin must contain '" + "@" + "'" + " character. Valid sipLogin format is : name" + "@" 
					+ "domain");
		}

		if (sipLogin.startsWith("@") || sipLogin.endsWith("@")) {
			throw new BQCMException("Invalid format for sipLogin. Valid sipLogin format is : name" + "@" + "domain");
		}


		// Store registration info in exchange object between BQCM and
		// BQCMEventHandler
		RegistrationInfoHolder regInfo = new RegistrationInfoHolder();
		regInfo.setValrolixLogin(valrolixLogin);
		regInfo.setValrolixPasswd(valrolixPasswd);
		regInfo.setSipLogin(sipLogin);
		regInfo.setSipPasswd(sipPasswd);

		// The pending info is handed over before the request is sent, so the event handler already
		// holds it when the answer arrives. If askRegistration throws, the pending info stays as
		// set here.
		eventHandler.setPendingRegistrationInfo(regInfo);

		try {

			logger.fine("Asking registration:" + sipLogin + ", ****");

			// The proxy is addressed as "host:port" from QCMSettings.
			asig.askRegistration(sipLogin, sipPasswd, QCMSettings.getInstance().getEqsipProxyAddress() + ":" +
					QCMSettings.getInstance().getEqsipProxyPort());

		} catch (AsigException e) {

			logger.log(Level.SEVERE, "", e);
			throw new BQCMException(e.getMessage(), e);

		}

	} 

	/**
	 * Ask to deregister user
	 * @throws NotRegisteredException 
	 * @throws SessionInProgressException
	 * @throws BQCMException
	 */
	public void deregisterUser() throws BQCMException {

		if (!bqcmStateHolder.isRegistered()) {

			throw  new NotRegisteredException(); 
		}

		// Deregistration is refused while any session is in the map. forceDeregisterUser closes
		// those sessions first.
		if (bqcmStateHolder.getSessionMap().size() != 0) {

			throw  new SessionInProgressException(); 

		}

		RegistrationInfoHolder regInfo = bqcmStateHolder.getRegistrationInfo();

		try {

			logger.fine("Asking deregistration:" + regInfo.getRegistrationId() + ", " + regInfo.getSipLogin() + ", ****");

			asig.askDeregistration(regInfo.getRegistrationId(), regInfo.getSipLogin(), regInfo.getSipPasswd());

		} catch (AsigException e) {

			logger.log(Level.SEVERE, "", e);
			throw new BQCMException(e.getMessage(), e);
		}
	}

	/**
	 * Try to close all sessions before deregistration even if a session is in progress
	 * @throws BQCMException
	 */
	public void forceDeregisterUser() throws BQCMException {

		logger.fine("Force deregisterUser");

		// Unlike deregisterUser, an unregistered state ends this call quietly instead of throwing
		// NotRegisteredException.
		if (!bqcmStateHolder.isRegistered()) {
			return;
		}

		logger.fine("Close all the session in progress");

		if (bqcmStateHolder.getSessionMap().size() != 0) {
			closeCurrentSessions();
		}

		// The result of closeCurrentSessions is ignored. If sessions remain after the time out,
		// deregisterUser throws SessionInProgressException.
		deregisterUser();
	}


	/**
	 * Close all the session. 
	 * wait that all sessions are closed to return
	 * @return true if all sessions were closed before the time out
	 * @throws BQCMException
	 */
	private boolean closeCurrentSessions() throws BQCMException {

		// Close session
		Iterator iterSessions = bqcmStateHolder.getSessionMap().keySet().iterator();
		// An exception from closeSession ends this loop, so later sessions are not asked to close.
		while (iterSessions.hasNext()) {
			String sessionId = (String) iterSessions.next();
			closeSession(sessionId);
		}

		// Wait that all session is closed for max SESSION_CLOSING_TIME_OUT;
		long startTime = System.currentTimeMillis();
		// Nothing here removes entries from the map. The wait only ends when they are removed
		// elsewhere, or when the time out is reached.
		while (bqcmStateHolder.getSessionMap().size() != 0 ) {
			// The time out is checked before each sleep, so the total wait is at most about 6000
			// ms plus one 300 ms interval.
			if (System.currentTimeMillis() - startTime > SESSION_CLOSING_TIME_OUT) {
				logger.fine("Reach time out during closing session");
				return false;
			}
			try {
				Thread.sleep(CLOSE_WAITING_TIME);
			} catch (InterruptedException e) {
				// An interruption aborts the wait with a BQCMException instead of continuing to
				// poll.
				throw new BQCMException(e);
			}
		}
		return true;
	}

	/**
	 * Ask to establish session
	 * @param	calleeLogin
	 * @param	connInfo
	 * @throws BQCMException 
	 */
	public void establishSession(String calleeLogin, ConnectionCharacteristics connInfo)
	throws BQCMException {
		logger.fine("establishSession: calleeLogin=" + calleeLogin + ", connInfo=" +
				connInfo);
		// The session id returned by establishSessionWithId is discarded here.
		establishSessionWithId(calleeLogin, connInfo);
	}

	/**
	 * Ask to establish session
	 * @param	calleeLogin
	 * @param	connInfo
	 * @throws BQCMException 
	 */
	public String establishSessionWithId(String calleeLogin, ConnectionCharacteristics connInfo)
	throws BQCMException {
		String sessionId = null;

		logger.finest("establishSession: calleeLogin=" + calleeLogin + ", connInfo=" +
				connInfo);

		// user not registered
		if (!bqcmStateHolder.isRegistered()) {
			throw new NotRegisteredException();
		}

		RegistrationInfoHolder regInfo = bqcmStateHolder.getRegistrationInfo();

		// Check connection characteristics and their media list
		checkValidity(connInfo, false);

		SessionUserQoS userRequest = connInfo.getUserQosRequest();

		logger.fine("Getting qos profile:" + regInfo.getRegistrationId() + ", " + userRequest.getRequestUserClass());

		AsigConnectionCharacteristics asigConnCharac = connectionCharacteristicsHelper
		.fillAsigConnectionCharacteristics(connInfo);

		// If the filled characteristics carry no media, no SIP setup request is sent.
		if (asigConnCharac.getMediaList().size() == 0)
			throw new BQCMException("No media compatible with requested QoS Profile");

		SessionInfoHolder sessionInfo = new SessionInfoHolder();
		sessionInfo.setConnectionCharacteristics(connInfo);
		sessionInfo.setRemoteUser(calleeLogin);

		// Pending session info is set before the setup is asked, so an answer that comes before
		// askSessionSetup returns finds it. If that call throws, nothing is pending.
		eventHandler.setPendingSessionInfo(sessionInfo);

		try {
			logger.fine("Asking session setup:" + regInfo.getSipLogin() + ", ****" + 
					", " + calleeLogin + ", " + asigConnCharac);
			sessionId = asig.askSessionSetup(regInfo.getSipLogin(),
					regInfo.getSipPasswd(), calleeLogin,
					asigConnCharac);

		} catch (AsigException e) {

			eventHandler.setPendingSessionInfo(null);
			logger.log(Level.SEVERE, "", e);
			throw new BQCMException(e.getMessage(), e);
		}

		return sessionId;

	}

	/**
	 * Ask to liberate connections allocated
	 * @param sessionId id of the session to be closed
	 * @throws BQCMException
	 */
	public void closeSession(String sessionId) throws BQCMException {

		// user not registered
		if (!bqcmStateHolder.isRegistered()) {
			throw new NotRegisteredException();
		}

		RegistrationInfoHolder regInfo = bqcmStateHolder.getRegistrationInfo();

		if (!bqcmStateHolder.isSessionEstablished(sessionId)) {

			throw new NotInSessionException();
		}

		SessionInfoHolder sessionInfo =
			(SessionInfoHolder) bqcmStateHolder.getSessionMap().get(sessionId);

		// A reservation is stopped only when a ValroLix session id is known. The stop happens before
		// the SIP release, and if it fails the exception propagates and the release is never
		// asked.
		if (sessionInfo.getValrolixSessionId() != null)
		{
			// Close reservation
			closeReservation(regInfo.getValrolixLogin(), regInfo.getValrolixPasswd(),
					sessionInfo.getValrolixSessionId(),
					sessionInfo.getConnectionCharacteristics().getUserQosRequest().getApplicationType());
			sessionInfo.setReservationClosed(true);
		}

		// Close session

		try {
			logger.fine("Asking session release:" + sessionInfo.getSessionId() + ", " + regInfo.getSipLogin() + 
					", ****");
			asig.askSessionRelease(sessionInfo.getSessionId(), regInfo
					.getSipLogin(), regInfo.getSipPasswd());
		} catch (AsigException e) {

			logger.log(Level.SEVERE, "", e);
			throw new BQCMException(e.getMessage(), e);
		}

	}

	/**
	 * @param asig the Asig module to set
	 */
	public void setAsig(IAsig asig) {
		this.asig = asig;
	}





	/**
	 * @param eventHandler the eventHandler to set
	 */
	public void setEventHandler(BQCMEventHandler eventHandler) {
		this.eventHandler = eventHandler;
		// The handler receives the same TimerManager that starts reservation timers in
		// performReservation.
		this.eventHandler.setTimerManager(timerManager);
	}

	/**
	 * Set the BQCM state holder
	 * @param bqcmStateHolder
	 */
	public void setBqcmStateHolder(BQCMStateHolder bqcmStateHolder) {
		this.bqcmStateHolder = bqcmStateHolder;
	}

	/**
	 * Utility class to get ConnectionCharacteristics filled with 
	 * all informations returned by the SDP 
	 * @param connectionCharacteristicsHelper The connectionCharacteristicsHelper to set.
	 */
	public void setConnectionCharacteristicsHelper(
			ConnectionCharacteristicsHelper connectionCharacteristicsHelper) {
		this.connectionCharacteristicsHelper = connectionCharacteristicsHelper;
	}



	/**
	 * @see org.valrolix.client.qcm.bqcm.IBQCM#performReservation(java.lang.String, java.lang.String, org.valrolix.common.ConnectionCharacteristics)
	 */
	public ReservedConnectionCharacteristics performReservation(
			String valrolixLogin, 
			String valrolixPasswd,
			ConnectionCharacteristics connInfo) throws BQCMException {
		logger.finest( 
				"performReservation : valrolixLogin = " 	+ valrolixLogin 	+ 
				", valrolixPasswd = ****" 					+ 
				", ConnectionCharacteristics = " 		+ connInfo 			);

		if (valrolixLogin == null)
			throw new BQCMException("valrolixLogin must not be null");

		if (valrolixPasswd == null)
			throw new BQCMException("valrolixPasswd must not be null");

		// Login must contain one "@" separating name and domain
		if (valrolixLogin.indexOf("@") < 0) {
			throw new BQCMException("valrolixLogin must contain '" + "@" + "'" + " character. Valid valrolixLogin format is : name" + "@" 
					+ "domain");
		}

		if (valrolixLogin.startsWith("@") || valrolixLogin.endsWith("@")) {
			throw new BQCMException("Invalid format for valrolixLogin. Valid valrolixLogin format is : name" + "@" + "domain");
		}

		// Check connection characteristics and their media list
		checkValidity(connInfo, true);

		//  connectionCharacteristicsHelper fill a QoSRequest object with ConnectionCharacteristics object info
		QoSRequest qosRequest = connectionCharacteristicsHelper.getQoSRequest(valrolixLogin, valrolixPasswd, connInfo,true);
		QoSAnswer qosAnswer = null;

		IAQSSN aqssn = AQSSNFactory.getAQSSN();

		try {
			qosAnswer = aqssn.performReservation(qosRequest, QCMSettings.getInstance().getSessionDuration());
		}
		catch(AQSSNException e) {

			logger.log(Level.SEVERE, "", e);
			throw new BQCMException(e.getMessage(), e);
		}
		
		ReservedConnectionCharacteristics reservConnInfo = null;
		if (qosAnswer != null) {
			// Credentials are remembered only when an answer is returned, and each successful
			// reservation overwrites the previous ones. The closeReservation variants without a
			// login use them.
			onDemandLogin = valrolixLogin;
			onDemandPassword = valrolixPasswd;
			// Fill ReservedConnectionCharacteristics with the QoSAnswer
			reservConnInfo = connectionCharacteristicsHelper.getReservedConnectionCharacteristics(qosAnswer, connInfo);
			// Start timer
			timerManager.startTimer(aqssn, qosRequest.getUserId(), qosRequest.getPassword(), qosRequest.getApplicationType(), qosAnswer.getSessionId(), QCMSettings.getInstance().getSessionDuration());
		}

		logger.finest( 
				"performReservation : result = " 	+ reservConnInfo 					);

		return reservConnInfo;
	}
	
	/**
	 * Perform a reservation from a QoS request and start its timer
	 * @param qosRequest
	 * @return the QoS answer
	 * @throws BQCMException
	 */
	public QoSAnswer performReservation(QoSRequest qosRequest) throws BQCMException {

		logger.finest( 
				"performReservation : qosRequest = " 	+ qosRequest 					);

		QoSAnswer qosAnswer = null;

		IAQSSN aqssn = AQSSNFactory.getAQSSN();

		try {
			qosAnswer = aqssn.performReservation(qosRequest, QCMSettings.getInstance().getSessionDuration());
		}
		catch(AQSSNException e) {

			logger.log(Level.SEVERE, "", e);
			throw new BQCMException(e.getMessage(), e);
		}

		if (qosAnswer != null) {
			onDemandLogin = qosRequest.getUserId();
			onDemandPassword = qosRequest.getPassword();
			// Same bookkeeping as the other performReservation: the credentials are taken from the
			// request, and the timer is keyed by the answer's session id.
			timerManager.startTimer(aqssn, qosRequest.getUserId(), qosRequest.getPassword(), qosRequest.getApplicationType(), qosAnswer.getSessionId(), QCMSettings.getInstance().getSessionDuration());
		}

		logger.finest( 
				"performReservation : result = " 	+ qosAnswer 					);

		return qosAnswer;
	}
	
	/**
	 * Close the reservation of the given flows
	 * @param sessionId
	 * @param applicationType
	 * @param flowIdList
	 * @throws BQCMException
	 */
	public void closeReservation(
			String sessionId, 
			String applicationType, 
			List flowIdList) 
	throws BQCMException 
	{
		logger.finest( 
				"closeReservation : sessionId = " 	+ sessionId 					+ 
				", applicationType = " 	+ applicationType 				+ 
				" , flowIdList = " 		+ LogUtils.listToString(flowIdList) 						);
		
		// Unlike the two-argument variant, this one stops no timer and only sends the stop request
		// for the listed flows.
		if (onDemandLogin == null) {
			throw new BQCMException ("User not logged in");
		}

		try {
			IAQSSN aqssn = AQSSNFactory.getAQSSN();
			aqssn.stopReservation(onDemandLogin, onDemandPassword, applicationType, sessionId, flowIdList);
		}
		catch(AQSSNException e) {

			logger.log(Level.SEVERE, "", e);
			throw new BQCMException(e.getMessage(), e);
		}
	}
		
	/**
	 * @see org.valrolix.client.qcm.bqcm.IBQCM#closeReservation(java.lang.String, java.lang.String)
	 */
	public void closeReservation(
			String sessionId, 
			String applicationType) 
	throws BQCMException 
	{
		// Uses the credentials stored by the last successful performReservation. Before any such
		// call, the login is null and this throws "User not logged in".
		closeReservation(onDemandLogin, onDemandPassword, sessionId, applicationType);
	}
	
	/**
	 * close a reservation (stop timer, send a stop request via AQSSN)
	 * @param login
	 * @param password
	 * @param sessionId
	 * @param applicationType
	 * @throws BQCMException
	 */
	private void closeReservation(String login, String password, String sessionId, String applicationType) throws BQCMException {
		if (login == null) {
			throw new BQCMException ("User not logged in");
		}
		// Stop timer
		timerManager.stopTimer(sessionId);

		try {
			IAQSSN aqssn = AQSSNFactory.getAQSSN();
			aqssn.stopReservation(login, password, applicationType, sessionId);
		}
		catch(AQSSNException e) {

			logger.log(Level.SEVERE, "", e);
			throw new BQCMException(e.getMessage(), e);
		}

	}	
	
	/**
	 * Test the validity of the connection characteristics
	 * @param connChar
	 * @param onDemand if it is an on demand reservation
	 * @throws BQCMException
	 */
	private void checkValidity(ConnectionCharacteristics connChar, boolean onDemand) throws BQCMException {

		List usedSourcePort;
		List usedDestPort;
		List usedMediaType;

		// Check null connection characteristics
		if (connChar == null) {
			logger.log(Level.SEVERE, "ConnectionCharacteristics is null");
			throw new BQCMException("ConnectionCharacteristics is null");
		}

		List mediaList = connChar.getMediaList();
		// Check empty or null media list
		if (mediaList == null || mediaList.size() == 0) {
			logger.log(Level.SEVERE, "MediaDescription List is empty");
			throw new BQCMException("MediaDescription List is empty");
		}
		else {
			usedSourcePort = new ArrayList();
			usedDestPort = new ArrayList();
			usedMediaType = new ArrayList();
			// Check each media description
			Iterator iter = mediaList.iterator();
			while (iter.hasNext()) {
				MediaDescription media = (MediaDescription) iter.next();
				// Ports are boxed so that List.contains compares them by value.
				Integer sourcePort = new Integer(media.getSourcePort());
				Integer destPort = new Integer(media.getDestinationPort());
				String mediaType = media.getMediaType();
				// Check duplicated media
				if (usedMediaType.contains(mediaType)) 
				{
					logger.log(Level.SEVERE, "Duplicate media description : "+mediaType);
					throw new BQCMException("Duplicate media description : "+mediaType);
				}
				else {
					usedMediaType.add(mediaType);
					// Check duplicated source port
					if (media.getSourcePort() != 0) {
						if (usedSourcePort.contains(sourcePort)) {
							logger.log(Level.SEVERE,
									"Duplicate source port : "+sourcePort);
							throw new BQCMException("Duplicate source port : "+sourcePort);
						}
						else
							usedSourcePort.add(sourcePort);
					}
					// Must check destination port only for OnDemand
					if (onDemand) {
						// Check duplicated destination port
						if (media.getDestinationPort() != 0) {
							if (usedDestPort.contains(destPort)) {
								logger.log(Level.SEVERE,
										"Duplicate destination port : "+destPort);
								throw new BQCMException("Duplicate destination port : "+destPort);
							}
							else
								usedDestPort.add(destPort);
						}
					}
					// For OnDemand
					if (onDemand && 
						media.getDestinationPort() == 0 && 
						media.getSourcePort() == 0) {
						// This failure is thrown without being logged, unlike the other checks.
						throw new BQCMException("Source and destination port undefined");
					}
				}

				// The codec list is checked only after the port checks, so a port error is
				// reported first for the same media.
				List codecList = media.getCodecList();
				// Check null or empty codec list
				if (codecList == null || codecList.size() == 0) {
					logger.log(Level.SEVERE, "Empty Codec List");
					throw new BQCMException("Empty Codec List");
				}

			}


		}
	}
}
