/*
 * Handles the SIP UPDATE method for a session in both directions. processRequest answers an
 * incoming UPDATE, read from the session status as its last request and server transaction,
 * through sessionProcess.sendOKResponse with a fresh SDP body. createUpdateRequest builds an
 * in-dialog UPDATE with a new Contact header and an SDP body. sendUpdateRequest wraps that request
 * in a client transaction, records it in the session status and sends it over the dialog. Errors
 * are logged rather than thrown, except the missing-dialog case inside createUpdateRequest.
 */
package org.valrolix.client.asig;

import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.InvalidArgumentException;
import javax.sip.ServerTransaction;
import javax.sip.SipException;
import javax.sip.SipProvider;
import javax.sip.TransactionUnavailableException;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentLengthHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.valrolix.client.asig.sdp.SdpHandler;

class ProcessUpdate {
    private static final Logger logger = Logger.getLogger(SessionProcess.class.getName());
	
	private AsigUserAgent asigUA;
	private SessionProcess sessionProcess;
	
	ProcessUpdate(AsigUserAgent asigUA,
			      SessionProcess sessionProcess) {
		this.asigUA = asigUA;
		this.sessionProcess = sessionProcess;
	}
	
	/**
	 * The UPDATE being answered must already be stored in sessionStatus as its last request and
	 * last server transaction, and the same pair is used for whichever response goes out.
	 */
	void processRequest(SessionStatus sessionStatus) {
		MessageFactory messageFactory = asigUA.getMessageFactory();
		SdpHandler sdpHandler = new SdpHandler();
		Request updateRequest = sessionStatus.getLastRequest();
		ServerTransaction updateTransaction = sessionStatus.getLastServerTransaction();
		if (sessionStatus != null) {
		    try {
		    // The SDP answer is built from the configured username and the session's current
		    // connection characteristics; if a host name cannot be resolved the error is logged
		    // and no response is sent.
		    String sdp = sdpHandler.createSdp(asigUA.getAsigUASettings().getUsername(),
		    								  sessionStatus.getSessionConnectionCharacteristics());
			sessionProcess.sendOKResponse(updateRequest,
										  updateTransaction,
										  sdp);
		    } catch (UnknownHostException e) {
		    	logger.log(Level.SEVERE,
		    			   e.getMessage(),
		    			   e);
		    }
		} else {
			Response response;
			try {
				// Builds a 481 response from the stored UPDATE and sends it on the stored server
				// transaction; parse, SIP and argument errors are each only logged.
				response = messageFactory.createResponse(Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST,
						                                 updateRequest);
				updateTransaction.sendResponse(response);
				logger.info("CALL_OR_TRANSACTION_DOES_NOT_EXIST Response sent");
				logger.finest(response.toString());
			} catch (ParseException e) {
				logger.log(Level.SEVERE,
						   e.getMessage(),
						   e);
			} catch (SipException e) {
				logger.log(Level.SEVERE,
						   e.getMessage(),
						   e);
			} catch (InvalidArgumentException e) {
				logger.log(Level.SEVERE,
						   e.getMessage(),
						   e);
			}
		}
	}
	
	/**
	 * A missing dialog is the one failure passed to the caller, as AsigException. Every other
	 * caught exception is only logged, so the result is null if building fails before the dialog
	 * creates the request, or the partly built request if it fails after.
	 */
	Request createUpdateRequest(SessionStatus sessionStatus) throws AsigException {
		Request request = null;
		HeaderFactory headerFactory = asigUA.getHeaderFactory();
		SdpHandler sdpHandler = new SdpHandler();
		try {
			Dialog dialog = sessionStatus.getDialog();
			if (dialog == null) {
				throw new AsigException("No session to update: null dialog");
			}
			// The dialog fills in the Call-ID, tags, CSeq and request URI for the in-dialog
			// UPDATE; the next line removes any Route header it added, so the request carries
			// none.
			request = dialog.createRequest(Request.UPDATE);
			request.removeHeader("Route");
			ContactHeader contactHeader = sessionProcess.createContactHeader();
			request.setHeader(contactHeader);
			String updateContent = sdpHandler.createSdp(asigUA.getAsigUASettings().getUsername(),
					                                      sessionStatus.getSessionConnectionCharacteristics());
			ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("application", "sdp");
			request.setContent(updateContent, contentTypeHeader);
			// Content-Length is the SDP string's character count.
			ContentLengthHeader contentLengthHeader = headerFactory.createContentLengthHeader(updateContent.length());
			request.setContentLength(contentLengthHeader);
		} catch (SipException e) {
			logger.log(Level.SEVERE,
					   e.getMessage(),
					   e);
		} catch (ParseException e) {
			logger.log(Level.SEVERE,
					   e.getMessage(),
					   e);
		} catch (UnknownHostException e) {
			logger.log(Level.SEVERE,
					   e.getMessage(),
					   e);
		} catch (InvalidArgumentException e) {
			logger.log(Level.SEVERE,
					   e.getMessage(),
					   e);
		}
		return request;
	}

	/**
	 * A null dialog makes createUpdateRequest throw AsigException, which is logged here, so
	 * nothing is sent.
	 */
	void sendUpdateRequest(SessionStatus sessionStatus) {
		SipProvider sipProvider = asigUA.getSipProvider();
		Dialog dialog = sessionStatus.getDialog();
		try {
			Request request = createUpdateRequest(sessionStatus);
			ClientTransaction transaction = sipProvider.getNewClientTransaction(request);
			// The new transaction is stored in the session status before the dialog sends it, so
			// it stays recorded even if sending then throws.
			sessionStatus.setLastClientTransaction(transaction);
			dialog.sendRequest(transaction);
		    logger.info("UPDATE Request sent");
		    logger.finest(transaction.getRequest().toString());   
		} catch (AsigException e) {
			logger.log(Level.SEVERE,
					   e.getMessage(),
					   e);
		} catch (TransactionUnavailableException e) {
			logger.log(Level.SEVERE,
					   e.getMessage(),
					   e);
		} catch (SipException e) {
			logger.log(Level.SEVERE,
					   e.getMessage(),
					   e);
		}
	}
	
}
