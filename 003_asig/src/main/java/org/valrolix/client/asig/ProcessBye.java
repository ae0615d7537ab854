package org.valrolix.client.asig;

import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.InvalidArgumentException;
import javax.sip.ServerTransaction;
import javax.sip.SipException;
import javax.sip.SipProvider;
import javax.sip.Transaction;
import javax.sip.TransactionUnavailableException;
import javax.sip.header.ContactHeader;
import javax.sip.message.Message;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * class responsible of the processBye functionality.
 * This class is only used by the sessionProcess class.
 */
class ProcessBye {

	/**
	 * Uses the SessionProcess logger name, like ProcessAck.
	 */
	private static Logger logger  = Logger.getLogger(SessionProcess.class.getName());
	
	/**
	 * used to communicate with the sip Layer
	 */
	 private AsigUserAgent asigUA;
	 
	 /**
	  * reference to the session Process which uses the ProcessBye
	  */
	 private SessionProcess sessionProcess;
	 
	 
	/** Instantiate the ProcessBye Class
	 * @param _asigUA: the UserAgent which gives the data
	 */
	ProcessBye(AsigUserAgent _asigUA, SessionProcess _sessionProcess){
		asigUA = _asigUA;
		sessionProcess = _sessionProcess;
		
	}
	
	

	/**
	 * receiption d'un requete BYE 
	 * @param _sessionStatus
	 */
	void processRequest(SessionStatus _sessionStatus, Request request, ServerTransaction serverTransaction){
		//TODO liberer les ressources : uselink
		MessageFactory messageFactory =asigUA.getMessageFactory();

		
		// For a known session the 200 OK is sent before the listener is told the session was
		// released.
		if (_sessionStatus != null) {
			//send back 200 OK to BYE
			sessionProcess.sendOKResponse(_sessionStatus.getLastRequest(),_sessionStatus.getLastServerTransaction(),null);
			
			//send user information : session released
			asigUA.sessionRelease(true, _sessionStatus.getCallId(),_sessionStatus.getRemoteSipUri(),null);
		} else { 

			Response response;
			try {
				response = messageFactory.createResponse(
						Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST ,request);
				serverTransaction.sendResponse(response);
			} catch (ParseException e) {
				logger.log(Level.SEVERE, e.getMessage(), e); 
			} catch (SipException e) {
				logger.log(Level.SEVERE, e.getMessage(), e); 
			} catch (InvalidArgumentException e) {
				logger.log(Level.SEVERE, e.getMessage(), e); 
			}
		}//else
	}

	/** Create the BYE request to send for closing the current session
	 * @param _sessionStatus the status of the session to close
	 * @return the BYE request
	 * @throws AsigException when there is no dialog or the request could not be created
	 */ 
	Request createByeRequest(SessionStatus _sessionStatus)  throws AsigException{

		// A null dialog, or a SipException from createRequest or setHeader, raises AsigException.
		Request request = null ;
		try {
			Dialog dialog = _sessionStatus.getDialog();
			
			if (dialog ==null) {
				throw new AsigException("No session to close: null dialog");
			}
          // The dialog builds the BYE with its own Call-ID, tags and route set. Only the Contact
          // header is set here.
          request= dialog.createRequest(Request.BYE);
        	  // create the ContactHeader for the Request From
        	   ContactHeader contactHeader = sessionProcess.createContactHeader();
        	  ((Message)request).setHeader(contactHeader);
		} catch (SipException e) {
			logger.log(Level.SEVERE, e.getMessage(), e); 
			throw new AsigException(e.getMessage(), e);
		} 
		
		return request; 

	}    
	
	/**
	 * send the bye message
	 * @throws AsigException when the BYE could not be created or sent
	 */
	void sendByeRequest(SessionStatus _sessionStatus) throws AsigException{
		
		// Read separately from createByeRequest. If it is null, createByeRequest throws before it
		// is used.
		SipProvider sipProvider = asigUA.getSipProvider();
		Dialog dialog = _sessionStatus.getDialog();
		
		try {
			Request request = createByeRequest(_sessionStatus);
			ClientTransaction clientTransaction = sipProvider.getNewClientTransaction(request);
			// Recorded before sending, so the session status holds this transaction even if
			// sendRequest fails.
			_sessionStatus.setLastClientTransaction(clientTransaction);
			dialog.sendRequest(clientTransaction);
			logger.info("BYE Request sent"); 
			logger.finest(((Transaction) clientTransaction).getRequest().toString());
			

		} catch (AsigException e) {
			// Every failure is logged and handed to the caller, as the BYE was not sent.
			logger.log(Level.SEVERE, e.getMessage(), e); 
			throw e;
		} catch (TransactionUnavailableException e) {
			logger.log(Level.SEVERE, e.getMessage(), e); 
			throw new AsigException(e.getMessage(), e);
		} catch (SipException e) {
			logger.log(Level.SEVERE, e.getMessage(), e); 
			throw new AsigException(e.getMessage(), e);
		}	
	}
		
}
