/*
 * Handles SIP CANCEL in both directions for an INVITE that is still pending. For a received
 * CANCEL, processRequest reads the INVITE and CANCEL transactions stored in SessionStatus, so the
 * CANCEL must already be recorded there as the last request. If the INVITE's dialog is not yet
 * confirmed, it accepts the CANCEL, ends the INVITE with REQUEST_TERMINATED and tells the agent
 * that the session failed. Otherwise it answers CALL_OR_TRANSACTION_DOES_NOT_EXIST.
 * sendCancelRequest builds a CANCEL from the stored outgoing INVITE transaction and sends it.
 */
package org.valrolix.client.asig;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sip.ClientTransaction;
import javax.sip.DialogState;
import javax.sip.ServerTransaction;
import javax.sip.SipException;
import javax.sip.SipProvider;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

class ProcessCancel {

  /**
   * Named after SessionProcess, so records from this class go to that class's logger.
   */
  private static Logger logger = Logger.getLogger(SessionProcess.class
      .getName());

  private AsigUserAgent asigUA;

  private SessionProcess sessionProcess;

  ProcessCancel(AsigUserAgent asigUA, SessionProcess sessionProcess) {
    this.asigUA = asigUA;
    this.sessionProcess = sessionProcess;
  }

  /* processRequest
   * Handles a received CANCEL request for a pending INVITE.
   */
  void processRequest(SessionStatus sessionStatus) {

    MessageFactory messageFactory = asigUA.getMessageFactory();

    // The original Invite
    ServerTransaction inviteTidFrom = sessionStatus.getInviteServerTransaction();
    Request inviteRequest = sessionStatus.getInviteRequest();

    ServerTransaction cancelTidFrom = sessionStatus.getLastServerTransaction();
    Request cancelRequest = sessionStatus.getLastRequest();

    try {
      // A CONFIRMED dialog can no longer be canceled, and a missing dialog also falls to the else
      // branch.
      if (sessionStatus != null &&
          inviteTidFrom.getDialog() != null &&
          !DialogState.CONFIRMED.equals(inviteTidFrom.getDialog().getState())) {
        // Accept the CANCEL request
        sessionProcess.sendOKResponse( cancelRequest,
                                     cancelTidFrom,
                                     null );

        // The agent is told of the cancel before the INVITE itself is answered.
        asigUA.sessionCanceled(sessionStatus.getCallId());

        // Answer the original Invite as terminated
        Response response = messageFactory.createResponse(
                                Response.REQUEST_TERMINATED,
                                inviteRequest);

        // The 487 is sent on the INVITE's own server transaction, which ends the pending INVITE.
        inviteTidFrom.sendResponse(response);

        // Passes false with the call id, remote URI and reason, so the agent treats this as a
        // failed setup.
        asigUA.sessionEstablish(false, sessionStatus.getCallId(), sessionStatus
                              .getRemoteSipUri(),
                              " the caller has canceled the request",
                              null);

        logger.info("REQUEST_TERMINATED Response sent");
        logger.finest(response.toString());
        // Marks the session as not established.
        sessionStatus.setEstablish(false);
      } else {
        Response response = messageFactory.createResponse(
                                Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST,
                                cancelRequest);
        cancelTidFrom.sendResponse(response);

        logger.info("CALL_OR_TRANSACTION_DOES_NOT_EXIST Response sent");
        logger.finest(response.toString());
      }
    } catch (Exception ex) {
				// Any failure is only logged at SEVERE and not rethrown, so the caller sees no
				// error.
				String errorMessage = ex.getMessage();
				logger.log(Level.SEVERE, errorMessage, ex);
    }
  }

  /**
   * Send a CANCEL Request.
   */
  void sendCancelRequest(SessionStatus sessionStatus) {
    ClientTransaction inviteTid = sessionStatus.getInviteClientTransaction();

    // Without an INVITE client transaction there is nothing to cancel; this is only logged.
    if (inviteTid == null) {
      logger.info("nothing to CANCEL\n"
          + " Reason: null clientTransaction");
    }
    else {
      try {

        SipProvider sipProvider = asigUA.getSipProvider();

        // Built from the INVITE's client transaction so that it refers to that INVITE.
        Request cancelRequest = inviteTid.createCancel();
        logger.info("try to cancel "
                    + cancelRequest.getMethod()
                    + " Request");

        // The CANCEL is sent on its own new client transaction, apart from the INVITE's
        // transaction.
        ClientTransaction ct =
          sipProvider.getNewClientTransaction(cancelRequest);
        ct.sendRequest();

        logger.info("send CANCEL in a new client transaction");
        logger.finest(ct.getRequest().toString());

      } catch (SipException se) {
        logger.log(Level.SEVERE, se.getMessage(), se);
      }
    }
  }
}
