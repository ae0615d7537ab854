package org.valrolix.client.asig;

import gov.nist.javax.sip.Utils;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.ServerTransaction;
import javax.sip.SipProvider;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.MaxForwardsHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.valrolix.client.asig.event.AsigSessionRingingResult;
import org.valrolix.client.asig.sdp.AsigConnectionCharacteristics;
import org.valrolix.client.asig.sdp.SdpHandler;

/**
 * class responsible of the INVITE functionality, as caller (INVITE with the SDP offer, ACK on
 * the 200) and as callee (183 with the SDP answer, 180, decline, re-INVITE).
 * This class is only used by the sessionProcess class.
 */
class ProcessInvite {

	/**
	 * Uses the SessionProcess logger name, like the other Process classes.
	 */
	private static Logger logger = Logger.getLogger(SessionProcess.class.getName());

	private static final int MAX_FORWARD = 70;

	private AsigUserAgent asigUA;

	private SessionProcess sessionProcess;

	ProcessInvite(AsigUserAgent asigUA, SessionProcess sessionProcess) {
		this.asigUA = asigUA;
		this.sessionProcess = sessionProcess;
	}

	/**
	 * An INVITE received for a new session: the listener is asked without alerting the user, and
	 * its answer goes back in a 183 Session Progress; a refusal declines the INVITE.
	 */
	void processInvite(SessionStatus sessionStatus) {
		Request invite = sessionStatus.getInviteRequest();
		FromHeader fromHeader = (FromHeader) invite.getHeader(FromHeader.NAME);
		SipURI caller = (SipURI) fromHeader.getAddress().getURI();
		sessionStatus.setRemoteSipUri(caller.getUser() + "@" + caller.getHost());
		sessionStatus.setToTag(Utils.getInstance().generateTag());

		AsigConnectionCharacteristics offer = sessionProcess.getConnectionCharacteristics(invite);
		sessionStatus.setConnectionCharacteristicsOffer(offer);

		AsigSessionRingingResult srr = asigUA.sessionRinging(sessionStatus.getCallId(),
				sessionStatus.getRemoteSipUri(), false, false, offer);
		if (srr == null || !srr.isReponseFlag()) {
			sendDeclineResponse(invite, sessionStatus.getInviteServerTransaction(), sessionStatus);
			return;
		}
		sessionStatus.setConnectionCharacteristicsAnswer(srr.getConnectionCharacteristics());
		sessionStatus.setSessionConnectionCharacteristics(srr.getConnectionCharacteristics());
		try {
			String sdpAnswer = new SdpHandler().createSdp(asigUA.getAsigUASettings().getUsername(),
					srr.getConnectionCharacteristics());
			Response response = createResponse(Response.SESSION_PROGRESS, invite, sessionStatus.getToTag());
			response.setHeader(sessionProcess.createContactHeader());
			if (sdpAnswer != null) {
				ContentTypeHeader contentType = asigUA.getHeaderFactory().createContentTypeHeader("application", "sdp");
				response.setContent(sdpAnswer, contentType);
			}
			sessionStatus.getInviteServerTransaction().sendResponse(response);
			logger.info("SESSION_PROGRESS Response sent");
			logger.finest(response.toString());
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * An INVITE received inside an established session: the listener is asked with the new offer
	 * (reInvite set) and its answer goes back in a 200; the ACK then reports the modification.
	 * A refusal declines the re-INVITE and the session goes on unchanged.
	 */
	void processReInvite(SessionStatus sessionStatus) {
		Request reInvite = sessionStatus.getLastRequest();
		ServerTransaction transaction = sessionStatus.getLastServerTransaction();
		AsigConnectionCharacteristics offer = sessionProcess.getConnectionCharacteristics(reInvite);

		AsigSessionRingingResult srr = asigUA.sessionRinging(sessionStatus.getCallId(),
				sessionStatus.getRemoteSipUri(), true, false, offer);
		if (srr == null || !srr.isReponseFlag()) {
			sendDeclineResponse(reInvite, transaction, sessionStatus);
			return;
		}
		sessionStatus.setSessionModification(true);
		sessionStatus.setConnectionCharacteristicsOffer(offer);
		sessionStatus.setSessionConnectionCharacteristics(srr.getConnectionCharacteristics());
		try {
			String sdpAnswer = new SdpHandler().createSdp(asigUA.getAsigUASettings().getUsername(),
					srr.getConnectionCharacteristics());
			sessionProcess.sendOKResponse(reInvite, transaction, sdpAnswer);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Sends 180 Ringing on the INVITE's server transaction.
	 */
	void sendRinging(Request request, ServerTransaction serverTransaction) {
		try {
			Response response = createResponse(Response.RINGING, request,
					serverTransaction.getDialog() == null ? null : serverTransaction.getDialog().getLocalTag());
			serverTransaction.sendResponse(response);
			logger.info("RINGING Response sent");
			logger.finest(response.toString());
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Declines the INVITE with 603; the session is no longer being set up.
	 */
	void sendDeclineResponse(Request request, ServerTransaction serverTransaction, SessionStatus sessionStatus) {
		try {
			Response response = createResponse(Response.DECLINE, request, sessionStatus.getToTag());
			serverTransaction.sendResponse(response);
			sessionStatus.setEstablish(false);
			logger.info("DECLINE Response sent");
			logger.finest(response.toString());
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * The 200 to our INVITE: the ACK goes out in the dialog and the session is established. When
	 * no answer came before (no 183), the 200's SDP is the answer.
	 */
	void processOKtoInvite(Response response, ClientTransaction clientTransaction, SessionStatus sessionStatus) {
		try {
			Dialog dialog = clientTransaction.getDialog();
			sessionStatus.setDialog(dialog);
			if (sessionStatus.getSessionConnectionCharacteristics() == null &&
					sessionProcess.getConnectionCharacteristics(response) != null) {
				sessionStatus.setConnectionCharacteristicsAnswer(
						sessionProcess.fillAsigConnectionCharacteritics(sessionStatus.getConnectionCharacteristicsOffer(), response));
				sessionStatus.setSessionConnectionCharacteristics(sessionStatus.getConnectionCharacteristicsAnswer());
			}
			CSeqHeader cSeq = (CSeqHeader) response.getHeader(CSeqHeader.NAME);
			Request ack = dialog.createAck(cSeq.getSeqNumber());
			ack.removeHeader("Route");
			dialog.sendAck(ack);
			logger.info("ACK Request sent");
			logger.finest(ack.toString());

			sessionStatus.setEstablish(true);
			asigUA.sessionEstablish(true, sessionStatus.getCallId(), sessionStatus.getRemoteSipUri(), null,
					sessionStatus.getSessionConnectionCharacteristics());
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Builds an INVITE from sipLogin to the session's remote URI, in the session's Call-ID and
	 * From tag, with the next CSeq. The SDP offer is the body only when sdpOfferOnInvite is set.
	 * Returns null when building fails.
	 */
	Request createInviteRequest(String sipLogin, String sdpOffer, SessionStatus sessionStatus, boolean sdpOfferOnInvite) {
		AddressFactory addressFactory = asigUA.getAddressFactory();
		HeaderFactory headerFactory = asigUA.getHeaderFactory();
		MessageFactory messageFactory = asigUA.getMessageFactory();
		AsigUASettings settings = asigUA.getAsigUASettings();
		try {
			SipURI requestURI = addressFactory.createSipURI(null, sessionStatus.getRemoteSipUri());
			CallIdHeader callIdHeader = headerFactory.createCallIdHeader(sessionStatus.getCallId());
			sessionStatus.setSentCSeqNumber(sessionStatus.getSentCSeqNumber() + 1);
			CSeqHeader cSeqHeader = headerFactory.createCSeqHeader(sessionStatus.getSentCSeqNumber(), Request.INVITE);

			if (sessionStatus.getFromTag() == null) {
				sessionStatus.setFromTag(Utils.getInstance().generateTag());
			}
			Address fromAddress = addressFactory.createAddress(addressFactory.createSipURI(null, sipLogin));
			FromHeader fromHeader = headerFactory.createFromHeader(fromAddress, sessionStatus.getFromTag());
			Address toAddress = addressFactory.createAddress(addressFactory.createSipURI(null, sessionStatus.getRemoteSipUri()));
			ToHeader toHeader = headerFactory.createToHeader(toAddress, null);

			ViaHeader viaHeader = headerFactory.createViaHeader(settings.getHostAddress(), settings.getHostPort(),
					settings.getTransportProtocol(), null);
			Vector viaHeaders = new Vector();
			viaHeaders.add(viaHeader);
			MaxForwardsHeader maxForwards = headerFactory.createMaxForwardsHeader(MAX_FORWARD);

			Request request = messageFactory.createRequest(requestURI, Request.INVITE, callIdHeader, cSeqHeader,
					fromHeader, toHeader, viaHeaders, maxForwards);
			request.setHeader(sessionProcess.createContactHeader());
			request.setHeader(headerFactory.createAllowHeader(asigUA.getAllowHeader()));
			request.setHeader(headerFactory.createSupportedHeader("100rel"));

			sessionStatus.setSdpOfferSendOnInvite(sdpOfferOnInvite);
			if (sdpOfferOnInvite && sdpOffer != null) {
				ContentTypeHeader contentType = headerFactory.createContentTypeHeader("application", "sdp");
				request.setContent(sdpOffer, contentType);
			}
			return request;
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Sends an INVITE with the offer for connInfo to the session's remote URI and returns its
	 * Call-ID, or null when it could not be sent.
	 */
	String sendInviteRequest(String sipLogin, AsigConnectionCharacteristics connInfo, SessionStatus sessionStatus,
			boolean sdpOfferOnInvite) {
		SipProvider sipProvider = asigUA.getSipProvider();
		// the status is already listed, so its Call-ID is set before anything else
		sessionStatus.setCallId(sipProvider.getNewCallId().getCallId());
		try {
			String sdpOffer = new SdpHandler().createSdp(asigUA.getAsigUASettings().getUsername(), connInfo);
			Request request = createInviteRequest(sipLogin, sdpOffer, sessionStatus, sdpOfferOnInvite);
			ClientTransaction clientTransaction = sipProvider.getNewClientTransaction(request);
			sessionStatus.setInviteRequest(request);
			sessionStatus.setLastRequest(request);
			sessionStatus.setInviteClientTransaction(clientTransaction);
			sessionStatus.setLastClientTransaction(clientTransaction);
			sessionStatus.setDialog(clientTransaction.getDialog());
			clientTransaction.sendRequest();
			logger.info("INVITE Request sent");
			logger.finest(request.toString());
			return sessionStatus.getCallId();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * A response to request with the given To tag, when one is given.
	 */
	private Response createResponse(int statusCode, Request request, String toTag) throws Exception {
		Response response = asigUA.getMessageFactory().createResponse(statusCode, request);
		ToHeader toHeader = (ToHeader) response.getHeader(ToHeader.NAME);
		if (toTag != null && toHeader.getTag() == null) {
			toHeader.setTag(toTag);
		}
		return response;
	}
}
