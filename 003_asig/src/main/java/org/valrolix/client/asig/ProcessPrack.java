package org.valrolix.client.asig;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * class responsible of the PRACK functionality: acknowledges a reliable provisional response
 * (Require: 100rel) inside the INVITE's dialog.
 * This class is only used by the sessionProcess class.
 */
class ProcessPrack {

	private static Logger logger = Logger.getLogger(SessionProcess.class.getName());

	private AsigUserAgent asigUA;

	private SessionProcess sessionProcess;

	ProcessPrack(AsigUserAgent asigUA, SessionProcess sessionProcess) {
		this.asigUA = asigUA;
		this.sessionProcess = sessionProcess;
	}

	/**
	 * Builds the PRACK for the reliable response (RAck from its RSeq and CSeq), or null when the
	 * dialog can't build it.
	 */
	Request createPrackRequest(Dialog dialog, Response reliableResponse) {
		try {
			Request prack = dialog.createPrack(reliableResponse);
			prack.removeHeader("Route");
			prack.setHeader(sessionProcess.createContactHeader());
			return prack;
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Sends the PRACK for the response inside the session's dialog. Errors are only logged.
	 */
	void sendPrackRequest(SessionStatus sessionStatus, Response reliableResponse) {
		try {
			Dialog dialog = sessionStatus.getDialog();
			Request prack = createPrackRequest(dialog, reliableResponse);
			ClientTransaction transaction = asigUA.getSipProvider().getNewClientTransaction(prack);
			sessionStatus.setLastClientTransaction(transaction);
			dialog.sendRequest(transaction);
			logger.info("PRACK Request sent");
			logger.finest(prack.toString());
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
}
