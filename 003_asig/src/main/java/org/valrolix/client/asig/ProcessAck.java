package org.valrolix.client.asig;

import java.util.logging.Logger;

import javax.sip.Transaction;

import org.valrolix.client.asig.sdp.AsigConnectionCharacteristics;
import org.valrolix.client.asig.sdp.AsigConnectionCharacteristicsHelper;

/**
 * class responsible of the processAck functionality.
 * This class is only used by the sessionProcess class.
 */
class ProcessAck {

	/**
	 * Logs under the SessionProcess logger name, so ACK handling appears alongside session
	 * messages.
	 */
	private static Logger logger  = Logger.getLogger(SessionProcess.class.getName());
	/**
	 * Reason given when the offered aspects of the session description are not acceptable
	 */
	private static final String MSG_NOT_ACCEPTABLE = " Some aspects of the session description were not acceptable ";
	/**
	 * used to communicate with the sip Layer
	 */
	 private AsigUserAgent asigUA;
	 
	 /**
	  * reference to the session Process which uses the ProcessAck
	  */
	 private SessionProcess sessionProcess;
	 
	 
	/** Instantiate the ProcessAck Class
	 * @param _asigUA: the UserAgent which gives the data
	 */
	ProcessAck(AsigUserAgent _asigUA, SessionProcess _sessionProcess){
		asigUA = _asigUA;
		sessionProcess = _sessionProcess;
		
	}
	
	/**
	 * reception de l'aquittement de 
	 * etablir la connexion 
	 * (SDP Dialog Id du refererer doit etre l'originator )
	 * - SDP Negotiation 
	 */
	void processRequest(SessionStatus _sessionStatus){
			logger.info("it's an ACK to our Response");
			
			// recupere le dialog de l ACK
			if (_sessionStatus.getLastServerTransaction() != null
					&& ((Transaction) _sessionStatus.getLastServerTransaction()).getDialog()!= null) {
				// The dialog is replaced only when there is a server transaction with one.
				// Otherwise the dialog already in the session status is kept.
				_sessionStatus.setDialog(((Transaction) _sessionStatus.getLastServerTransaction()).getDialog());
			}

			// call information received back from the caller
			logger.info("session establish");
			
			// An ACK carrying connection characteristics is matched against our stored offer. The
			// ACK's characteristics are stored as the answer whether or not matching succeeds.
			if (sessionProcess.getConnectionCharacteristics(_sessionStatus.getLastRequest())!=null) {
				 AsigConnectionCharacteristicsHelper connCharHelp = new AsigConnectionCharacteristicsHelper();
				 // taking the connection characteristics informations from the generated invite answer
				 
				 //matching
				AsigConnectionCharacteristics connChar = connCharHelp.codecMatching(_sessionStatus.getConnectionCharacteristicsOffer(),
						sessionProcess.getConnectionCharacteristics(_sessionStatus.getLastRequest()));
				// set the connectionCharacteristics as the one received from B (because its an offer and not an answer
				_sessionStatus.setConnectionCharacteristicsAnswer(sessionProcess.getConnectionCharacteristics(_sessionStatus.getLastRequest()));
				// No common codec: the session characteristics are cleared and the listener is
				// told the setup failed with MSG_NOT_ACCEPTABLE.
				if (connChar == null) {
					_sessionStatus.setSessionConnectionCharacteristics(null);
					asigUA.sessionEstablish(false, _sessionStatus.getCallId(),_sessionStatus.getRemoteSipUri(), MSG_NOT_ACCEPTABLE, _sessionStatus.getConnectionCharacteristicsAnswer());
					_sessionStatus.setEstablish(false);
					
				} else if (_sessionStatus.isSessionModification()) {
					// For a modification the listener gets the characteristics already held by the
					// session, not the ones in this ACK.
					asigUA.sessionModification(_sessionStatus.getCallId(),_sessionStatus.getRemoteSipUri(), _sessionStatus.getSessionConnectionCharacteristics());	
					
				} else {
					// The ACK's characteristics become the session's before the listener is told
					// the session is established.
					_sessionStatus.setSessionConnectionCharacteristics( 
							sessionProcess.getConnectionCharacteristics(_sessionStatus.getLastRequest())
							);
				    _sessionStatus.setEstablish(true);
					asigUA.sessionEstablish(true, _sessionStatus.getCallId(),_sessionStatus.getRemoteSipUri(), null, _sessionStatus.getSessionConnectionCharacteristics());
				
				}
			}else if (_sessionStatus.isSessionModification()) {
				// An ACK without characteristics on a modification reports the current session
				// characteristics unchanged.
				asigUA.sessionModification(_sessionStatus.getCallId(),_sessionStatus.getRemoteSipUri(), _sessionStatus.getSessionConnectionCharacteristics());				
			}else{
				// The ACK completes the setup: the session is established, and the listener told so.
				_sessionStatus.setEstablish(true);
				asigUA.sessionEstablish(true, _sessionStatus.getCallId(),_sessionStatus.getRemoteSipUri(), null, _sessionStatus.getSessionConnectionCharacteristics());
			}
			
		
		return;
	}
}
