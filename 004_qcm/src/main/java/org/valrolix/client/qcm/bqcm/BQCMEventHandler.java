/*
 * Bridges signalling events from the Asig layer to the application's QCMListener and to QoS
 * resource reservation through the AQSSN service. Registration and deregistration results update
 * the shared BQCMStateHolder, launch the configured start or stop script and are forwarded to the
 * listener. Session events are dispatched by type and follow an expected order: a ringing event
 * creates the pending session, and a progress event reserves resources for it and starts a
 * reservation timer. An establish result then either files the session in the state holder's map
 * or cancels its reservation, and a close result cancels the reservation and removes the session.
 * The collaborators are injected through the setters, which must all be called before events
 * arrive.
 */
package org.valrolix.client.qcm.bqcm;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.valrolix.client.asig.AsigListener;
import org.valrolix.client.asig.event.AsigEventResult;
import org.valrolix.client.asig.event.AsigRegistrationResult;
import org.valrolix.client.asig.event.AsigSessionCloseResultEvent;
import org.valrolix.client.asig.event.AsigSessionEstablishResultEvent;
import org.valrolix.client.asig.event.AsigSessionEvent;
import org.valrolix.client.asig.event.AsigSessionProgressEvent;
import org.valrolix.client.asig.event.AsigSessionProgressResult;
import org.valrolix.client.asig.event.AsigSessionRingingEvent;
import org.valrolix.client.asig.event.AsigSessionRingingResult;
import org.valrolix.client.asig.event.AsigSessionUpdateEvent;
import org.valrolix.client.asig.sdp.AsigConnectionCharacteristics;
import org.valrolix.client.common.RegistrationResult;
import org.valrolix.client.common.SessionCloseResultEvent;
import org.valrolix.client.common.SessionEstablishResultEvent;
import org.valrolix.client.common.SessionEvent;
import org.valrolix.client.common.SessionProgressEvent;
import org.valrolix.client.common.SessionRingingEvent;
import org.valrolix.client.common.SessionRingingResult;
import org.valrolix.client.qcm.QCMSettings;
import org.valrolix.client.qcm.aqssn.AQSSNException;
import org.valrolix.client.qcm.aqssn.AQSSNFactory;
import org.valrolix.client.qcm.aqssn.IAQSSN;
import org.valrolix.common.ConnectionCharacteristics;
import org.valrolix.common.DataStream;
import org.valrolix.common.MediaDescription;
import org.valrolix.common.QoSAnswer;
import org.valrolix.common.QoSRequest;

/**
 * Holds at most one pending registration and one pending session at a time. A later accepted
 * ringing event replaces the pending session.
 */
public class BQCMEventHandler implements AsigListener {

	/**
	 * Stored as the pending session's error message when the answer fails reservationSucceed, so
	 * the establish result reports it in place of the signalling message.
	 */
	private static final String RESERVATION_FAILED_MSG = "Reservation failed";
    private static Logger logger = Logger.getLogger(BQCMEventHandler.class.getName());
	private BQCMStateHolder bqcmStateHolder;
	private QCMListener qcmListener;
	private ConnectionCharacteristicsHelper connectionCharacteristicsHelper;
	/**
	 * Supplied from outside before registering. It is dropped when registration fails and kept
	 * when it succeeds.
	 */
	private RegistrationInfoHolder pendingRegistrationInfo;
	/**
	 * Created by an accepted ringing event without user alert, then used by the progress, update
	 * and establish handlers. The establish handler clears it in every case.
	 */
	private SessionInfoHolder pendingSessionInfo;
	private TimerManager timerManager;

	public BQCMEventHandler() {
		super();
	}
	
	public void setQcmListener(QCMListener qcmListener) {
		this.qcmListener = qcmListener;
	}
	
	/**
	 * Lance un script externe
	 * @param scriptLine la ligne du scripte à lancer (y compris les arguments)
	 */
	private void launchScript(String scriptLine){
		// A null or empty script line only logs; nothing is started.
		if (scriptLine != null && !"".equals(scriptLine)) {
			try {
				logger.log(Level.INFO, "Try to launch the client script:" + scriptLine);
				// The line is split on whitespace; the script shares this process's input and
				// output, so no pipe is left to fill. Returns without waiting for the process.
				new ProcessBuilder(scriptLine.trim().split("\\s+")).inheritIO().start() ;
				logger.log(Level.INFO, "OK client script:" + scriptLine + "launched") ;
			} catch(IOException ioe) {
				ioe.printStackTrace();
				logger.log(Level.SEVERE, "Unable to launch client script:" + scriptLine, ioe) ;
			}
		}else{
			logger.log(Level.INFO, "No script to launch");
		}
	}

	public void notifyRegistrationResult(AsigRegistrationResult registrationResult) {
		logger.finest("notifyRegistrationResult : registrationResult = " + registrationResult);
		// A result that arrives with no pending registration is dropped and is not forwarded to
		// the listener.
		if (pendingRegistrationInfo == null) {
			logger.warning("Received an unexpected RegistrationResult notification");
			return;
		}
		if (!registrationResult.getRegistrationFlag()) {
			logger.warning("Registration failed !");
			logger.warning("Pending registration info was: userId=" +
					pendingRegistrationInfo.getSipLogin());
			// Discarding the holder makes any later registration result count as unexpected.
			pendingRegistrationInfo = null;
		} else {
			logger.info("Registration successful: registrationId=" + registrationResult.getRegistrationId() + 
					", duration=" + registrationResult.getRegistrationDuration());
			pendingRegistrationInfo.setRegistrationId(registrationResult.getRegistrationId());
			pendingRegistrationInfo.setRegistrationDuration(registrationResult.getRegistrationDuration());
			// Local time of the success, in epoch milliseconds.
			pendingRegistrationInfo.setRegistrationTime(System.currentTimeMillis());
			// pendingRegistrationInfo is not cleared after success. The progress and establish
			// handlers read its ValroLix login and password.
			bqcmStateHolder.setRegistrationInfo(pendingRegistrationInfo);

			//on lance le script de demarrage
			logger.fine("Try to launch start client script");
			String sc = QCMSettings.getInstance().getStartScript();
			launchScript(sc);
		}
		// Both success and failure reach the listener, copying the duration, flag, id and message
		// from the signalling result.
		RegistrationResult result = new RegistrationResult(registrationResult.getRegistrationDuration(),
				registrationResult.getRegistrationFlag(), registrationResult.getRegistrationId());
		result.setMessage(registrationResult.getMessage());
		logger.finest("notifyRegistrationResult : result = " + result);
		qcmListener.notifyRegistrationResult(result);
	}

	public void notifyDeregistrationResult(boolean deregistrationResult) {
		// Accepted only while the state holder reports a registration; otherwise the result is
		// dropped and not forwarded.
		if (!bqcmStateHolder.isRegistered()) {
			logger.warning("Received an unexpected DeregistrationResult notification");
			return;
		}
		if (!deregistrationResult) {
			logger.warning("Deregistration failed !");
		} else {
			logger.info("Deregistration successful");
			// Shared state is reset before the stop script runs and before the listener is told.
			bqcmStateHolder.reset();

			//on lance le script d'arret
			logger.fine("Try to launch stop client script");
			String sc = QCMSettings.getInstance().getStopScript();
			launchScript(sc);
		}
		// A failed deregistration is forwarded too and leaves the state untouched.
		qcmListener.notifyDeregistrationResult(deregistrationResult);
	}

	public AsigEventResult notifySessionEvent(AsigSessionEvent sessionEvent) {
		logger.fine("notifySessionEvent:" + sessionEvent);
		// Stays null for any unmatched event type. Only the ringing and progress handlers can
		// return a non-null result.
		AsigEventResult evResult = null;
		if (sessionEvent instanceof AsigSessionRingingEvent) {
			evResult = handleSessionRingingEvent((AsigSessionRingingEvent)sessionEvent);
		} else if (sessionEvent instanceof AsigSessionProgressEvent) {
			evResult = handleSessionProgressEvent((AsigSessionProgressEvent)sessionEvent);
		} else if (sessionEvent instanceof AsigSessionEstablishResultEvent) {
			evResult = handleSessionEstablishResultEvent((AsigSessionEstablishResultEvent)sessionEvent);
		} else if (sessionEvent instanceof AsigSessionCloseResultEvent) {
			evResult = handleSessionCloseResultEvent((AsigSessionCloseResultEvent)sessionEvent);
		} else if (sessionEvent instanceof AsigSessionUpdateEvent) {
			evResult = handleSessionUpdateEvent((AsigSessionUpdateEvent)sessionEvent);
        }

		logger.fine("EventResult = " + evResult);
		return evResult;
	}
	
	private SessionRingingEvent fillSessionRingingEvent(AsigSessionRingingEvent asigSessionEvent) {
		SessionRingingEvent sessionEvent = new SessionRingingEvent();
		sessionEvent.setAlertUser(asigSessionEvent.alertUser());
		sessionEvent.setCallerLogin(asigSessionEvent.getCallerLogin());
		AsigConnectionCharacteristics asigConnInfo = asigSessionEvent.getConnectionCharacteristics();
		if (asigConnInfo != null) {
			ConnectionCharacteristics connInfo = connectionCharacteristicsHelper.fillConnectionCharacteristics(asigConnInfo);
			if (!asigSessionEvent.alertUser()) {
				// Sans alerte de l'utilisateur, la source IP de la réponse sera remplie par l'application
				// On veut éviter d'envoyer la Source IP de l'émetteur
				connInfo.setSourceIP(QCMSettings.getInstance().getLocalIpAddress());
			}
			sessionEvent.setConnectionCharacteristics(connInfo);
		}
		return sessionEvent;
	}
	
	/**
	 * If conversion throws, the error is logged and the result keeps only the application's flag
	 * and source IP.
	 */
	private AsigSessionRingingResult fillAsigSessionRingingResult(SessionRingingResult sessionResult) {
		AsigSessionRingingResult asigSessionResult = new AsigSessionRingingResult();
		asigSessionResult.setReponseFlag(sessionResult.isReponseFlag());
		asigSessionResult.setSourceIP(sessionResult.getSourceIP());
		ConnectionCharacteristics connInfo = sessionResult.getConnectionCharacteristics();
		try {
			if (connInfo != null) {
				asigSessionResult.setConnectionCharacteristics(connectionCharacteristicsHelper.fillAsigConnectionCharacteristics(connInfo));
			}
		} catch(BQCMException bqcme) {
			logger.severe(bqcme.getMessage());
		}
		return asigSessionResult;
	}
	
	private AsigEventResult handleSessionRingingEvent(AsigSessionRingingEvent asigSessionEvent) {
		logger.finest("handleSessionRingingEvent : asigSessionEvent = " + asigSessionEvent);
		AsigSessionRingingResult asigResult = new AsigSessionRingingResult();
		SessionRingingEvent sessionEvent = fillSessionRingingEvent(asigSessionEvent);
		
		logger.finest("notifySessionEvent : sessionEvent = " + sessionEvent);
		// The listener must return a SessionRingingResult for a ringing event, or this cast throws
		// ClassCastException.
		SessionRingingResult appResult = (SessionRingingResult)qcmListener.notifySessionEvent(sessionEvent);

                // réception d'un SDP en provenance du serveur SIP (via l'agent call-agent).
                // Si alertUser(), alors on demande confirmation à l'utilisateur.
                // Sinon, on ne réveille pas l'utilisateur, l'application doit donc répondre
                // pour confirmer la reprise de session.
		if (!asigSessionEvent.alertUser()) {
			// S'il n'y a pas de confirmation par l'utilisateur
			if ((appResult.getSourceIP() == null) || (appResult.getSourceIP().length() == 0)) {
				// Without a source IP the session is declined and no pending session is created.
				logger.severe("The application did not give a sourceIP when during SessionRingingEvent handling");
				asigResult.setReponseFlag(false);
				return asigResult;
			}
			
			// The application's supported media are matched against the offered media.
			List appMediaDescriptionList = qcmListener.getAppMediaDescriptionList();
			logger.fine("appMediaDescriptionList = " + appMediaDescriptionList);
			
			// Performs codec matching
			ConnectionCharacteristics connCharac = sessionEvent.getConnectionCharacteristics();
			// Nothing is returned. The steps below read connCharac itself, where a media left with
			// source port 0 counts as rejected.
			connectionCharacteristicsHelper.performCodecMatching(connCharac, appMediaDescriptionList);
			
			try {
				asigResult.setConnectionCharacteristics(connectionCharacteristicsHelper.fillAsigConnectionCharacteristics(connCharac));
			} catch (BQCMException e) {
				// On conversion failure the answer carries no connection characteristics; the port
				// check below still decides the flag.
				logger.log(Level.SEVERE, "", e);
			}
			
			// Vérifie qu'il reste au moins un média dans le sdp
			boolean negoResult = false;
			// The loop does not stop early. Example: audio on port 4000 and video on port 0 gives
			// true; both on port 0 gives false and the session is declined.
			Iterator iterMedia = connCharac.getMediaList().iterator();
			while(iterMedia.hasNext()) {
				MediaDescription media = (MediaDescription)iterMedia.next();
				if (media.getSourcePort() != 0) {
					negoResult = true;
				}
			}
			if (negoResult == false) {
				asigResult.setReponseFlag(false);
				return asigResult;
			}
			asigResult.setReponseFlag(true);
			asigResult.setSourceIP(appResult.getSourceIP());
			// Replaces any earlier pending session. The matched characteristics are kept so the
			// progress event can combine them with the incoming SDP.
			pendingSessionInfo = new SessionInfoHolder();
			pendingSessionInfo.setConnectionCharacteristics(connCharac);
		} else {
			// With user alert, the application's answer is converted as is and no pending session
			// is created here.
			asigResult = fillAsigSessionRingingResult(appResult);
		}
		logger.finest("handleSessionRingingEvent : result = " + asigResult);
		return asigResult;
	}

        // réception d'un SDP de reprise de session (complet, avec toutes les informations du média)
        // en provenance du serveur SIP via l'agent.
        // -> on effectue une réservation de ressource.
	private AsigEventResult handleSessionProgressEvent(AsigSessionProgressEvent sessionEvent) {
		logger.finest("handleSessionProgressEvent : sessionEvent = " + sessionEvent);
		// Without a pending session, null is returned to the signalling layer.
		if (pendingSessionInfo == null) {
			logger.warning("Received an unexpected AsigSessionProgressEvent");
			return null;
		}
		AsigSessionProgressResult result = new AsigSessionProgressResult();
		// The signalling session id is stored now so that an update event can report it.
		pendingSessionInfo.setSessionId(sessionEvent.getSessionId());
		AsigConnectionCharacteristics asigConnInfo = sessionEvent.getConnectionCharacteristics();
		// Combines the characteristics accepted at ringing time with the ones in this event.
		ConnectionCharacteristics connInfo = connectionCharacteristicsHelper.getConnectionCharacteristics(
				pendingSessionInfo.getConnectionCharacteristics(), asigConnInfo);
		// The request is built with the ValroLix credentials kept in the registration holder.
		QoSRequest qosRequest = connectionCharacteristicsHelper.getQoSRequest(
				pendingRegistrationInfo.getValrolixLogin(), pendingRegistrationInfo.getValrolixPasswd(), connInfo, false);
		IAQSSN aqssn = AQSSNFactory.getAQSSN();
		QoSAnswer qosAnswer = null;
		try {
			// TODO: s'occuper du cas où l'application a la main
		
			// réservation des ressources.
			qosAnswer = aqssn.performReservation(qosRequest, QCMSettings.getInstance().getSessionDuration());
		} catch(AQSSNException aqssne) {
			logger.log(Level.SEVERE, aqssne.getMessage(), aqssne);
			// The error message goes to the application in the establish result. No ValroLix
			// session id is recorded, so an establish failure does not try to cancel anything.
			pendingSessionInfo.setErrorMessage(aqssne.getMessage());
			result.setResponseFlag(false);
			return result;
		}

		if (!reservationSucceed(qosAnswer)) {

                    // échec de la réservation.
			pendingSessionInfo.setErrorMessage(RESERVATION_FAILED_MSG);
			// The answer came back but is unusable, so no ValroLix session id is stored and no
			// timer is started.
			result.setResponseFlag(false);
		} else {

                    // récupère les caractéristiques techniques de connexion.
			ConnectionCharacteristics finalConnInfo =
				connectionCharacteristicsHelper.getFinalConnectionCharacteristics(qosAnswer, connInfo);
			// The pending session now holds the characteristics as granted by the reservation,
			// which update events pass on to the application.
			pendingSessionInfo.setConnectionCharacteristics(finalConnInfo);
			// The ValroLix session id is set only after a successful reservation. Its presence later
			// decides whether the reservation gets cancelled.
			pendingSessionInfo.setValrolixSessionId(qosAnswer.getSessionId());
			AsigConnectionCharacteristics finalAsigConn = null;
			try {
				finalAsigConn = connectionCharacteristicsHelper.fillAsigConnectionCharacteristics(finalConnInfo);
				// If the conversion throws, the flag becomes false and no timer is started,
				// although the ValroLix session id is already recorded.
				result.setResponseFlag(true);

                                // démarrage de la temporisation de réservation (sa durée est une config).
				timerManager.startTimer(aqssn, qosRequest.getUserId(),
						                       qosRequest.getPassword(),
						                       qosRequest.getApplicationType(), 
						                       qosAnswer.getSessionId(),
						                       QCMSettings.getInstance().getSessionDuration());
			} catch(BQCMException bqcme) {
				pendingSessionInfo.setErrorMessage(bqcme.getMessage());
				result.setResponseFlag(false);
			}
			// Null when conversion threw.
			result.setConnectionCharacteristics(finalAsigConn);
		}
		logger.finest("handleSessionProgressEvent : result = " + result);
		return result;
	}

        /**
         * Indique si la réservation a réussi.
         * @param qosAnswer la réponse à la demande de réservation
         * @return false si la réponse ou sa liste de DataStream est absente,
         *         ou si une DataStream n'a pas de QoSCharacteritics
         */
	private boolean reservationSucceed(QoSAnswer qosAnswer) {
		// A null answer or a null list gives false. An empty list passes, since the loop has
		// nothing to reject. Example: two streams, one with null QoS characteristics, gives false.
		if ( qosAnswer != null && qosAnswer.getDataStreamList() != null) {
			Iterator dataStreamListIt = qosAnswer.getDataStreamList().iterator();
			while(dataStreamListIt.hasNext()) {
				DataStream dataStream = (DataStream)dataStreamListIt.next();

				if (dataStream.getQosCharacteritics() == null) {
					// S'il manque au moins un QosCharataristics --> échec.
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}
	
	private AsigEventResult handleSessionUpdateEvent(AsigSessionUpdateEvent event) {
		logger.finest("handleSessionUpdateEvent : event = " + event);
		// Update events without a pending session are dropped.
		if (pendingSessionInfo == null) {
			logger.warning("Received an unexpected AsigSessionUpdateEvent");
			return null;
		}
		SessionProgressEvent sessionProgEvent = new SessionProgressEvent();
		// The application gets the pending characteristics (the granted ones after a successful
		// reservation) and the signalling session id. Nothing is returned to the signalling layer,
		// and the pending session is kept.
		sessionProgEvent.setConnectionCharacteristics(pendingSessionInfo.getConnectionCharacteristics());
		sessionProgEvent.setSessionId(pendingSessionInfo.getSessionId());
		logger.finest("notifySessionEvent : sessionProgEvent = " + sessionProgEvent);
		qcmListener.notifySessionEvent(sessionProgEvent);
		return null;
	}
	
	/**
	 * Applies the inspection process over the connection characteristics
	 * 
	 * @return true if the inspection process succeeds and false if not
	 */
	boolean performInspectionProcess(ConnectionCharacteristics connCharac) {
		// Media on port 0 are skipped. The first media whose reservation direction cannot cover a
		// MANDATORY strength has that strength set to FAILURE and returns false at once, so later
		// media are not inspected. Example: direction SEND with receive strength MANDATORY sets
		// the receive strength to FAILURE.
		Iterator iterMedia = connCharac.getMediaList().iterator();
		while(iterMedia.hasNext()) {
			MediaDescription media = (MediaDescription)iterMedia.next(); 
			if (media.getSourcePort() == 0) {
				continue;
			}
			if (media.getReservationDirection().equals(MediaDescription.NONE) && 
					(media.getSendStrength().equals(MediaDescription.MANDATORY)
					|| media.getRecvStrength().equals(MediaDescription.MANDATORY))) {
				if (media.getSendStrength().equals(MediaDescription.MANDATORY)) {
					media.setSendStrength(MediaDescription.FAILURE);
				}
				if (media.getRecvStrength().equals(MediaDescription.MANDATORY)) {
					media.setRecvStrength(MediaDescription.FAILURE);
				}
				return false;
			}
			if (media.getReservationDirection().equals(MediaDescription.SEND)
					&& media.getRecvStrength().equals(MediaDescription.MANDATORY)) {
				media.setRecvStrength(MediaDescription.FAILURE);
				return false;
			}
			if (media.getReservationDirection().equals(MediaDescription.RECEIVE)
					&& media.getSendStrength().equals(MediaDescription.MANDATORY)) {
				media.setSendStrength(MediaDescription.FAILURE);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Swaps the send and receive strengths of each active media and restores
	 * the source ports of the pending session's medias of the same type
	 */
	void updateConnectionCharacteristicsForSessionProgress(ConnectionCharacteristics connCharac) {
		// Needs a pending session with characteristics. The source IP is taken from the pending
		// session.
		connCharac.setSourceIP(pendingSessionInfo.getConnectionCharacteristics().getSourceIP());
		Iterator iterMedia = connCharac.getMediaList().iterator();
		while(iterMedia.hasNext()) {
			MediaDescription media = (MediaDescription)iterMedia.next(); 
			if (media.getSourcePort() == 0) {
				continue;
			}
			// Only active media are changed. A media with send strength A and receive strength B
			// ends with send B and receive A.
			String sendStrength = media.getSendStrength();
			media.setSendStrength(media.getRecvStrength());
			media.setRecvStrength(sendStrength);
			// retrouve les ports d'origine en faisant un match sur le type
			List originalMediaList = pendingSessionInfo.getConnectionCharacteristics().getMediaList();
			Iterator iterOrignialMedia = originalMediaList.iterator();
			while(iterOrignialMedia.hasNext()) {
				MediaDescription origMedia = (MediaDescription)iterOrignialMedia.next();
				// The first original media of the same type gives the port. If no type matches,
				// the port is left as is.
				if (origMedia.getMediaType().equals(media.getMediaType())) {
					media.setSourcePort(origMedia.getSourcePort());
					break;
				}
			}
		}
	}

	private SessionEstablishResultEvent fillSessionEstablishResultEvent(AsigSessionEstablishResultEvent asigSessionEvent) {
		SessionEstablishResultEvent sessionEvent = new SessionEstablishResultEvent();
		// An error recorded during progress handling takes precedence over the signalling message.
		if (pendingSessionInfo.getErrorMessage() == null) {
			sessionEvent.setMessage(asigSessionEvent.getMessage());
		} else {
			sessionEvent.setMessage(pendingSessionInfo.getErrorMessage());
		}
		sessionEvent.setSessionId(asigSessionEvent.getSessionId());
		sessionEvent.setSetupFlag(asigSessionEvent.isSetupFlag());
		return sessionEvent;
	}
	
	private AsigEventResult handleSessionEstablishResultEvent(AsigSessionEstablishResultEvent asigSessionEvent) {
		logger.finest("handleSessionEstablishResultEvent : asigSessionEvent = " + asigSessionEvent);
		if (pendingSessionInfo == null) {
			logger.warning("Received an unexpected AsigSessionEstablishResultEvent");
			return null;
		}
		SessionEvent event = fillSessionEstablishResultEvent(asigSessionEvent);
		if (!asigSessionEvent.isSetupFlag()) {
			logger.warning("Session establishment failed: " + pendingSessionInfo.getErrorMessage());
			// A reservation is cancelled only if its id was recorded, which happens after a
			// successful reservation. Its timer is stopped before the cancel request.
			if (pendingSessionInfo.getValrolixSessionId() != null) {
				timerManager.stopTimer(pendingSessionInfo.getValrolixSessionId());

				// TODO: s'occuper du cas où l'application a la main

				// annulation de la réservation.
				try {
					IAQSSN aqssn = AQSSNFactory.getAQSSN();
					aqssn.stopReservation(pendingRegistrationInfo.getValrolixLogin(), 
			                          pendingRegistrationInfo.getValrolixPasswd(),
			                          pendingSessionInfo.getConnectionCharacteristics().getUserQosRequest().
			                          	getApplicationType(),
			                          pendingSessionInfo.getValrolixSessionId());
				} catch(AQSSNException aqssne) {
					// A failed cancellation is only logged; the pending session is still cleared
					// and the application still notified.
					logger.log(Level.SEVERE, aqssne.getMessage(), aqssne);
				}
			}
		} else {
			logger.info("Session establishment successful: sessionId=" + asigSessionEvent.getSessionId());
			pendingSessionInfo.setSessionId(asigSessionEvent.getSessionId());
			// Stored under the signalling session id, which close results later look up.
			bqcmStateHolder.getSessionMap().put(asigSessionEvent.getSessionId(), pendingSessionInfo);
		}
		// Cleared in both branches, so late progress, update or establish events for it are
		// dropped.
		pendingSessionInfo = null;
		// The application is notified after the reservation is cancelled or the session is
		// stored, so it may close the session at once.
		logger.finest("notifySessionEvent : " + event);
		qcmListener.notifySessionEvent(event);
		return null;
	}
	
	private SessionCloseResultEvent fillSessionCloseResultEvent(AsigSessionCloseResultEvent asigSessionEvent) {
		SessionCloseResultEvent sessionEvent = new SessionCloseResultEvent();
		sessionEvent.setMessage(asigSessionEvent.getMessage());
		sessionEvent.setReleaseFlag(asigSessionEvent.isReleaseFlag());
		sessionEvent.setSessionId(asigSessionEvent.getSessionId());
		return sessionEvent;
	}
	
	private AsigEventResult handleSessionCloseResultEvent(AsigSessionCloseResultEvent asigSessionEvent) {
		logger.finest("handleSessionCloseResultEvent : asigSessionEvent = " + asigSessionEvent);
		// A close result for a session not in the map is dropped and not forwarded.
		if (!bqcmStateHolder.isSessionEstablished(asigSessionEvent.getSessionId())) {
			logger.warning("Received a AsigSessionCloseResultEvent which does not relate to an established session (sessionId=" + asigSessionEvent.getSessionId());
			return null;
		}
		
		// On failure the session stays in the map, so a later close result can still match it.
		if (!asigSessionEvent.isReleaseFlag()) {
			logger.warning("Session closing failed: " + asigSessionEvent.getMessage());
		} else {
			logger.info("The session " + asigSessionEvent.getSessionId() + " has been successfully closed");
			SessionInfoHolder sessionInfo = (SessionInfoHolder)bqcmStateHolder.getSessionMap().get(asigSessionEvent.getSessionId());

			// Cancels only when a reservation exists and the holder does not mark it closed.
			if (sessionInfo.getValrolixSessionId() != null && !sessionInfo.isReservationClosed()) {
				// Credentials come from the registration stored in the state holder, not from the
				// pending registration.
				RegistrationInfoHolder regInf = bqcmStateHolder.getRegistrationInfo();
				timerManager.stopTimer(sessionInfo.getValrolixSessionId());

				// TODO: s'occuper du cas où l'application a la main

				// annulation de la réservation.
				try {
					IAQSSN aqssn = AQSSNFactory.getAQSSN();
					aqssn.stopReservation(regInf.getValrolixLogin(), 
			                              regInf.getValrolixPasswd(),
			                              sessionInfo.getConnectionCharacteristics().getUserQosRequest().
			                          	  	getApplicationType(),
			                              sessionInfo.getValrolixSessionId());
				} catch(AQSSNException aqssne) {
					logger.log(Level.SEVERE, aqssne.getMessage(), aqssne);
				}
			}
			// Removed whether or not cancellation succeeded.
			bqcmStateHolder.getSessionMap().remove(asigSessionEvent.getSessionId());
		}
		// Success and failure are both forwarded.
		SessionEvent event = fillSessionCloseResultEvent(asigSessionEvent);
		logger.finest("notifySessionEvent : " + event);
		qcmListener.notifySessionEvent(event);
		return null;
	}

	public void setConnectionCharacteristicsHelper(
			ConnectionCharacteristicsHelper connectionCharacteristicsHelper) {
		this.connectionCharacteristicsHelper = connectionCharacteristicsHelper;
	}

	/**
	 * Must be set before a registration result arrives. Progress and establish handling also read
	 * its ValroLix credentials.
	 */
	public void setPendingRegistrationInfo(RegistrationInfoHolder pendingRegistrationInfo) {
		this.pendingRegistrationInfo = pendingRegistrationInfo;
	}

	/**
	 * Replaces the pending session used by the progress, update and establish handlers.
	 */
	public void setPendingSessionInfo(SessionInfoHolder pendingSessionInfo) {
		this.pendingSessionInfo = pendingSessionInfo;
	}

	public void setBqcmStateHolder(BQCMStateHolder bqcmStateHolder) {
		this.bqcmStateHolder = bqcmStateHolder;
	}

	public void setTimerManager(TimerManager timerManager) {
		this.timerManager = timerManager;
	}
}
