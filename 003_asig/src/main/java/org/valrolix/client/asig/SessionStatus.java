package org.valrolix.client.asig;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.ServerTransaction;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.valrolix.client.asig.sdp.AsigConnectionCharacteristics;

/**
 * Class that stores the status of a call
 */
public class SessionStatus {
	
    /**
     * Key under which SessionStatuses stores this object. It stays null until setCallId is called.
     */
    private String sipCallId;
    
    private String remoteSipURI;
    
    /**
     * Replaced by SessionProcess on each transaction that has a dialog. It can also be set to null
     * directly by setSessionStatus or a new incoming INVITE.
     */
    private Dialog dialog;
    
    private ClientTransaction lastClientTransaction;
    
    private ServerTransaction lastServerTransaction;
    
    private Request lastRequest;
    
    private long sentCSeqNumber;
    
    /**
     * The characteristics the user agent accepted; these are used to build our SDP answer and
     * UPDATE.
     */
    private AsigConnectionCharacteristics sessionConnInfo = null;
    
    /**
     * What we offered in an outgoing INVITE. It stays null when no connection characteristics were
     * given.
     */
    private AsigConnectionCharacteristics connInfoOffer = null;
    
    /**
     * Built from the peer's SDP with our local ports filled in from the offer. It is null until an
     * SDP-carrying response or 488 arrives.
     */
    private AsigConnectionCharacteristics connInfoAnswer = null;
    
    /**
     * Set true just before the 200 OK to an incoming INVITE. An ACK is processed only while this
     * is true.
     */
    private boolean establish;
    
    private boolean sdpOfferSendOnInvite;
    
    /**
     * Set true when a CANCEL for this call is received. It is never reset in the code shown.
     */
    private boolean inviteCanceled;
    
    private boolean sessionModification;
    
    private String fromTag;
    
    private String toTag;
    
    private Request inviteRequest;

    /**
     * The final response to an incoming INVITE goes on this transaction even after UPDATE or PRACK
     * exchanges have replaced lastServerTransaction.
     */
    private ServerTransaction inviteServerTransaction;
    
    private ClientTransaction inviteClientTransaction;
    
    
    /**
     * Once set, SessionProcess never clears this. It keeps the progress callback from running
     * again on later responses.
     */
    private boolean updateRequestSent;
    
    /**
     * Set after the first PRACK; later reliable provisional responses in the same session get no
     * PRACK.
     */
    private boolean prackRequestSent;
    
    /**
     * The response the PRACK acknowledges, kept so that a PRACK can be rebuilt from this call's
     * dialog.
     */
    private Response lastReliableResponse;
    
    
    /**
     * Constructor
     */
    public SessionStatus() {
        
        sipCallId = null;
        
        dialog = null;
        
        // Zero until setSentCSeqNumber is called.
        sentCSeqNumber = 0;
        
        sessionConnInfo = null;
        
        connInfoOffer = null;
        
        connInfoAnswer = null;
        
        establish = false;

        sdpOfferSendOnInvite = false;
        
        sessionModification = false; 
        
        inviteCanceled = false;
        
        fromTag = null;
        
        toTag = null;
        
        updateRequestSent = false;
        
        prackRequestSent = false;
        
    }
    
    /**
     * Set the SIP Method Call ID
     * 
     * @param callId SIP Method Call ID
     */
    public void setCallId(String callId) {
        
        this.sipCallId = callId;
        
    }
    
    /**
     * Get the SIP Method Call ID
     * 
     * @return SIP Method Call ID
     */
    public String getCallId() {
        
        return this.sipCallId;
        
    }
    
    /**
     * Set the Callee SIP URI
     * 
     * @param calleeSipUri Callee SIP URI
     */
    public void setRemoteSipUri(String calleeSipUri) {
        
        this.remoteSipURI = calleeSipUri;
        
    }
    
    /**
     * Get Callee SIP URI
     * 
     * @return Callee SIP URI
     */    
    public String getRemoteSipUri() {
        
        return this.remoteSipURI;
        
    }
    
    /**
     * Set the Dialog 
     * 
     * @param dialog SIP Dialog
     */        
    public void setDialog(Dialog dialog) {
        
        this.dialog = dialog;
        
    }
    
    /**
     * Get the SIP Dialog
     * 
     * @return SIP Dialog
     */
    public Dialog getDialog() {
        
        return this.dialog;
        
    }
    
    /**
     * Set the last SIP ClientTransaction
     * 
     * @param clientTransaction SIP ClientTransaction
     */
    public void setLastClientTransaction(ClientTransaction clientTransaction) {
        
        this.lastClientTransaction = clientTransaction;
        
    }
    
    /**
     * Get last SIP ClientTransaction
     * 
     * @return SIP ClientTransaction
     */    
    public ClientTransaction getLastClientTransaction() {
        
        return this.lastClientTransaction;
        
    }
    
    /**
     * Set the last SIP ServerTransaction
     * 
     * @param serverTransaction SIP ServerTransaction
     */    
    public void setLastServerTransaction(ServerTransaction serverTransaction) {
        
        this.lastServerTransaction = serverTransaction;
        
    }
    
    /**
     * Get the last SIP ServerTransaction
     * 
     * @return SIP ServerTransaction
     */    
    public ServerTransaction getLastServerTransaction() {
        
        return this.lastServerTransaction;
        
    }
    
    /**
     * Set the last SIP Request
     * 
     * @param request SIP Request
     */
    public void setLastRequest(Request request) {
        
        this.lastRequest = request;
        
    }
    
    /**
     * Get last SIP Request
     * 
     * @return SIP Request
     */    
    public Request getLastRequest() {
        
        return this.lastRequest;
        
    }
    
    /**
     * Set the last CSeq number sent
     * 
     * @param cSeqNumber SIP CSeq method Number
     */        
    public void setSentCSeqNumber(long cSeqNumber) {
        
        this.sentCSeqNumber = cSeqNumber;
        
    }
    
    /**
     * Get the last SIP CSeq Request Number sent
     * 
     * @return SIP CSeq Request Number
     */    
    public long getSentCSeqNumber() {
        
        return this.sentCSeqNumber;
        
    }
    
    /**
     * Set the SDP Session Characteristics
     * 
     * @param connInfo SDP Session Characteristics
     */    
    public void setSessionConnectionCharacteristics(AsigConnectionCharacteristics connInfo) {
        
        this.sessionConnInfo = connInfo;
        
    }
    
    /**
     * Get the SDP Session Characteristics
     * 
     * @return SDP Session Characteristics
     */
    public AsigConnectionCharacteristics getSessionConnectionCharacteristics() {
        
        return this.sessionConnInfo;
        
    }
    
    /**
     * Set the SDP Offer
     * 
     * @param connInfo SDP Connection Characteristics Offer
     */        
    public void setConnectionCharacteristicsOffer(AsigConnectionCharacteristics connInfo) {
        
        this.connInfoOffer = connInfo;
        
    }
    
    /**
     * Get the SDP Offer
     * 
     * @return SDP Connection Characteristics Offer
     */
    public AsigConnectionCharacteristics getConnectionCharacteristicsOffer() {
        
        return this.connInfoOffer;
        
    }
    
    /**
     * Set the SDP Answer
     * 
     * @param connInfo SDP Connection Characteristics Answer
     */        
    public void setConnectionCharacteristicsAnswer(AsigConnectionCharacteristics connInfo) {
        
        this.connInfoAnswer = connInfo;
        
    }
    
    /**
     * Get the SDP Answer
     * 
     * @return SDP Connection Characteristics Answer
     */
    public AsigConnectionCharacteristics getConnectionCharacteristicsAnswer() {
        
        return this.connInfoAnswer;
        
    }
    
    /**
	 * Return true if the session is set, false otherwise
	 * 
	 * @return true if the session is set, false otherwise
	 */
	public boolean isEstablish() {
		return establish;
	}
	
	/**
	 * Set session established characteristic
	 * 
	 * @param establish true for a stable session, false otherwise
	 */
	public void setEstablish(boolean establish) {
		this.establish = establish;
	}
	
	/**
     * Set if an SDP offer was send on INVITE
     * 
     * @param sdpOfferSendOnInvite SDP offer send on INVITE 
     */
    public void setSdpOfferSendOnInvite(boolean sdpOfferSendOnInvite) {
        
        this.sdpOfferSendOnInvite = sdpOfferSendOnInvite;
        
    }
    
    /**
     * Return if an SDP offer was send on INVITE
     * 
     * @return SDP offer send on INVITE 
     */
    public boolean isSdpOfferSendOnInvite() {
        
        return this.sdpOfferSendOnInvite;
       
    }
    
    /**
     * Set if the session is in modification
     * 
     * @param sessionModification session in modification
     */    
    public void setSessionModification(boolean sessionModification) {
        
        this.sessionModification = sessionModification;
        
    }
    
    /**
     * Get if the session is in modification
     * 
     * @return session in modification
     */      
    public boolean isSessionModification() {
        
        return this.sessionModification;
        
    }
    
    /**
	 * Return the inviteCanceled.
	 * 
	 * @return the inviteCanceled.
	 */
	public boolean isInviteCanceled() {
		return inviteCanceled;
	}
	
	/**
	 * Set inviteCanceled('true' if the last INVITE request has been canceled).
	 * 
	 * @param canceled true if canceled, false otherwise
	 */
	public void setInviteCanceled(boolean canceled) {
		inviteCanceled = canceled;
	}

    /**
	 * Return the fromTag.
	 * 
	 * @return the fromTag.
	 */
	public String getFromTag() {
		return fromTag;
	}

	/**
	 * Set the fromTag.
	 * 
	 * @param fromTag The fromTag to set.
	 */
	public void setFromTag(String fromTag) {
		this.fromTag = fromTag;
	}

	/**
	 * Return the toTag.
	 * 
	 * @return the toTag.
	 */
	public String getToTag() {
		return toTag;
	}

	/**
	 * Set the toTag.
	 * 
	 * @param toTag The toTag to set.
	 */
	public void setToTag(String toTag) {
		this.toTag = toTag;
	}

	/**
	 * Returns the inviteRequest.
	 * @return Request
	 */
	public Request getInviteRequest() {
		return inviteRequest;
	}

	/**
	 * Sets the inviteRequest.
	 * @param inviteRequest The inviteRequest to set
	 */
	public void setInviteRequest(Request inviteRequest) {
		this.inviteRequest = inviteRequest;
	}

	/**
	 * Return the inviteServerTransaction.
	 * @return ServerTransaction
	 */
	public ServerTransaction getInviteServerTransaction() {
		return inviteServerTransaction;
	}

	/**
	 * Sets the inviteServerTransaction.
	 * @param inviteServerTransaction The inviteServerTransaction to set
	 */
	public void setInviteServerTransaction(
			ServerTransaction inviteServerTransaction) {
		this.inviteServerTransaction = inviteServerTransaction;
	}

	/**
	 * Return the inviteClientTransaction.
	 * @return ClientTransaction
	 */
	public ClientTransaction getInviteClientTransaction() {
		return inviteClientTransaction;
	}

	/**
	 * Sets the inviteClientTransaction.
	 * @param inviteClientTransaction The inviteClientTransaction to set
	 */
	public void setInviteClientTransaction(
			ClientTransaction inviteClientTransaction) {
		this.inviteClientTransaction = inviteClientTransaction;
	}
	
	/**
	 * Returns the updateRequestSent.
	 * @return boolean
	 */
	public boolean isUpdateRequestSent() {
		return updateRequestSent;
	}

	/**
	 * Sets the updateRequestSent.
	 * @param updateRequestSent The updateRequestSent to set
	 */
	public void setUpdateRequestSent(boolean updateRequestSent) {
		this.updateRequestSent = updateRequestSent;
	}
	
	/**
	 * Returns the prackRequestSent.
	 * @return boolean
	 */
	public boolean isPrackRequestSent() {
		return prackRequestSent;
	}

	/**
	 * Sets the prackRequestSent.
	 * @param prackRequestSent The prackRequestSent to set
	 */
	public void setPrackRequestSent(boolean prackRequestSent) {
		this.prackRequestSent = prackRequestSent;
	}

	/**
	 * Returns the lastReliableResponse.
	 * @return Response
	 */
	public Response getLastReliableResponse() {
		return lastReliableResponse;
	}

	/**
	 * Sets the lastReliableResponse.
	 * @param lastReliableResponse The lastReliableResponse to set
	 */
	public void setLastReliableResponse(Response lastReliableResponse) {
		this.lastReliableResponse = lastReliableResponse;
	}

}
