package org.valrolix.client.asig;

import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sip.ClientTransaction;
import javax.sip.ServerTransaction;
import javax.sip.Transaction;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.AllowHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentLengthHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.OptionTag;
import javax.sip.header.RequireHeader;
import javax.sip.message.Message;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.valrolix.client.asig.event.AsigSessionProgressResult;
import org.valrolix.client.asig.event.AsigSessionRingingResult;
import org.valrolix.client.asig.sdp.AsigConnectionCharacteristics;
import org.valrolix.client.asig.sdp.AsigMediaDescription;
import org.valrolix.client.asig.sdp.SdpHandler;

/**
 * Class that contains generic SIP Call Control process methods
 */

public class SessionProcess {
    
    private static final String MSG_NOT_ACCEPTABLE = " Some aspects of the session description were not acceptable ";

    private static final int PROVISIONNAL_MAX = 200;

    private static Logger logger = Logger.getLogger(SessionProcess.class.getName());
    
    
    private SessionStatuses sessionStatuses;
        
    private AsigUserAgent asigUA;
    
    private ProcessInvite processInvite;
    
    private ProcessBye processBye;
    
    private ProcessAck processAck;
    
    private ProcessCancel processCancel;
    
    private ProcessUpdate processUpdate;
    
    private ProcessPrack processPrack;
    
    
    public SessionProcess(AsigUserAgent asigUA) {
        
        this.asigUA = asigUA;
        
        sessionStatuses = new SessionStatuses();
        
        processInvite = new ProcessInvite(asigUA, this);
        processBye = new ProcessBye(asigUA, this);
        processAck = new ProcessAck(asigUA, this);
        processCancel = new ProcessCancel(asigUA, this);
        processUpdate = new ProcessUpdate(asigUA, this);
        processPrack = new ProcessPrack(asigUA, this);
        
    }

    /**
     * Set basic attributes into the SessionStatus for the callId 
     * 
     * @param callId Call-ID
     * @param request Request that was sent
     * @param clientTransaction ClientTransaction where the request was sent
     */
    public void setSessionStatus(String callId, Request request, ClientTransaction clientTransaction) {
        
        // An unknown Call-ID makes this a no-op; the session must already be registered.
        SessionStatus sessionStatus = sessionStatuses.getSessionStatus(callId);
        
        if (sessionStatus != null) {
            
            sessionStatus.setDialog(clientTransaction.getDialog());
            
            sessionStatus.setLastRequest(request);
            
            sessionStatus.setLastClientTransaction(clientTransaction);
            
        }
        
    }
    
    
    /**
     * Factory method for building and return a ContactHeader 
     * 
     * @return ContactHeader
     */
    public ContactHeader createContactHeader() {
        
        AddressFactory addressFactory = asigUA.getAddressFactory();
        HeaderFactory headerFactory = asigUA.getHeaderFactory();
        
        try {
        	SipURI sipURI = addressFactory.createSipURI(asigUA.getAsigUASettings().getUsername(), asigUA.getAsigUASettings().getHostAddress());
            sipURI.setPort(asigUA.getAsigUASettings().getHostPort());
            sipURI.setTransportParam(asigUA.getAsigUASettings().getTransportProtocol());
            
            Address contactAddress = addressFactory.createAddress(sipURI);
            
            //set the URI into the ContactHeader
            return headerFactory.createContactHeader(contactAddress);
            
        }catch(ParseException e) {
            
            e.printStackTrace();
            
        }
        
        // Returned only when the URI or address cannot be parsed; callers must handle null.
        return null;
        
    }


    /**
     * Receive request
     * 
     * @param request SipRequest received
     * @param serverTransaction ServerTransaction containing the message received
     */
    public void processRequest(Request request, ServerTransaction serverTransaction) {
    
        //get the CallId
        CallIdHeader callId = (CallIdHeader) request.getHeader(CallIdHeader.NAME);
        
        //get the method name
        String method = request.getMethod();
        
        //get the session status associated with the request
        SessionStatus sessionStatus = sessionStatuses.getSessionStatus(callId.getCallId());
        
        if (sessionStatus != null) {
            
            //set the last request received
            sessionStatus.setLastRequest(request);
            
            //set the last server transaction
            sessionStatus.setLastServerTransaction(serverTransaction);
            
            //set the dialog (an ACK may come without a server transaction)
            if (serverTransaction != null && serverTransaction.getDialog() != null){
                 sessionStatus.setDialog(serverTransaction.getDialog());
             
            }
            
        }
        
        if (sessionStatus == null) {
        	logger.info("null session status");
        	
        }
        else {
        	logger.info("CallId = "+sessionStatus.getCallId());
        	logger.info("Is establish?"+sessionStatus.isEstablish());
        	logger.info("Method = "+method);
        }
        
        //ACK Request received
        if (method.equals(Request.ACK) && sessionStatus!=null && sessionStatus.isEstablish()) {
        	
        	processAck.processRequest(sessionStatus);
            
        }
        
        //BYE Request received
        else if (method.equals(Request.BYE)) {
            
            //remove the session status
            if (sessionStatus != null) {
                
                // The session is removed before processBye runs. processBye receives null when the
                // BYE's Call-ID is unknown, and answers the request itself.
                sessionStatuses.removeSessionStatus(sessionStatus.getCallId());
                
            }
            
            processBye.processRequest(sessionStatus, request, serverTransaction);
            
        }
        
        //CANCEL Request received before call establish
        else if (method.equals(Request.CANCEL) && sessionStatus != null) {
            
    		sessionStatus.setInviteCanceled(true);
            processCancel.processRequest(sessionStatus);
            
        }
        
        //INVITE
        else if (method.equals(Request.INVITE)) {
            
        	//re-INVITE Request
        	if (sessionStatus != null) {
        		
            	logger.info("it's a re-INVITE Request");
            	
        		processInvite.processReInvite(sessionStatus);
            	
            }
        	
            //INVITE Request
        	else {
            	   
                //create a SessionStatus for the new incoming call
                sessionStatus = new SessionStatus();
                
                sessionStatus.setLastRequest(request);
                sessionStatus.setInviteRequest(request);
                sessionStatus.setInviteServerTransaction(serverTransaction);
                sessionStatus.setLastServerTransaction(serverTransaction);
                sessionStatus.setCallId(callId.getCallId());
                sessionStatus.setDialog(serverTransaction.getDialog());
                
                // Registered before processInvite runs, so requests arriving later on this Call-ID
                // find the session.
                sessionStatuses.addSessionStatus(sessionStatus);
                
                //start the INVITE process
                processInvite.processInvite(sessionStatus);
        		
        	}
        	
        }

        else if (method.equals(Request.UPDATE) && sessionStatus != null) {
            
        	// The UPDATE's SDP is merged with the ports of our earlier answer. The incoming INVITE
        	// is then answered: ringing, the user agent's decision, and either a 200 OK with SDP
        	// or a decline on the INVITE server transaction.
        	sessionStatus.setSessionConnectionCharacteristics(
                        fillAsigConnectionCharacteritics(sessionStatus.getConnectionCharacteristicsAnswer(), request));
            
        	processUpdate.processRequest(sessionStatus);
        	
        	// After a CANCEL for this call the INVITE keeps the answer given then (487, or the 200
        	// OK of a call set up before it), so the user is not rung again.
        	if (sessionStatus.isInviteCanceled()) {
        		return;
        	}
        	
        	processInvite.sendRinging(sessionStatus.getInviteRequest(), 
        	        sessionStatus.getInviteServerTransaction());
        	
        	AsigSessionRingingResult srr = asigUA.sessionRinging(callId.getCallId(), sessionStatus.getRemoteSipUri(), false, true, sessionStatus.getSessionConnectionCharacteristics());
        	
        	if (srr.isReponseFlag()) {
            	
                SdpHandler sdphandler = new SdpHandler();
                String sdpAnswer;
                
                try {
                	
                    sdpAnswer = sdphandler.createSdp(asigUA.getAsigUASettings().getUsername(), sessionStatus.getSessionConnectionCharacteristics());
                    
                    // Set only after createSdp succeeds. If it throws, no 200 OK is sent and the
                    // session stays not established.
                    sessionStatus.setEstablish(true);
                    sendOKResponse(sessionStatus.getInviteRequest(), 
                            sessionStatus.getInviteServerTransaction(),
                            sdpAnswer);
                    
    	        } catch (UnknownHostException e) {
    	            logger.log(Level.SEVERE, e.getMessage(), e);
    	            
    	        }
    	        
        	  
        	} else {
            	
            	logger.info("responseFlag = false");
            	processInvite.sendDeclineResponse(sessionStatus.getInviteRequest(), 
            	        sessionStatus.getInviteServerTransaction(), sessionStatus);
            	
            }
        	
        } else if (method.equals(Request.PRACK)) {
        	
        	// A PRACK is answered with a body-less 200 OK whether or not its Call-ID has a
        	// session.
        	sendOKResponse(request, serverTransaction, null);
        	
        }
        
    }
   
    /**
     * Receive Response
     * 
     * @param response Response received
     * @param method method of the original request
     * @param clientTransaction ClientTransaction containing the message received
     */
    public void processResponse(Response response, String method, ClientTransaction clientTransaction) {
        
        //get the Call-ID of the response
        CallIdHeader callId = (CallIdHeader) response.getHeader(CallIdHeader.NAME);
        
        RequireHeader requireHeader = (RequireHeader) response.getHeader(RequireHeader.NAME);
       
        //build error message if any
        String msg = null;
        
        //get the associated session status
        SessionStatus sessionStatus = sessionStatuses.getSessionStatus(callId.getCallId());
        
        if (sessionStatus != null) {
        	
            //update the Dialog into the sessionStatus if the transaction has one
            if (clientTransaction != null && clientTransaction.getDialog() != null) {
            	
                sessionStatus.setDialog(clientTransaction.getDialog());
                 
            }
            
            // getHeader returns only the first Require header, and it is read as an OptionTag. A
            // PRACK goes out only for the first reliable provisional response of a session. After
            // that the flag blocks further PRACKs and also skips the progress callback in the
            // SESSION_PROGRESS branch, because the 200 OK to the PRACK triggers that callback
            // instead.
            if ((requireHeader != null) && 
            		(((OptionTag)requireHeader).getOptionTag().equals("100rel")) &&
            		(!sessionStatus.isPrackRequestSent())) {
            	
            	processPrack.sendPrackRequest(sessionStatus, response);
            	
            	sessionStatus.setPrackRequestSent(true);
            	
            	sessionStatus.setLastReliableResponse(response);
            	
            }
            
            switch (response.getStatusCode()) {
            case Response.TRYING:
                msg = " Request has been received by a proxy/gateway ";
            	break;
            case Response.RINGING:
                msg = " The called party received the INVITE request ";
                break;
            //success         
            case Response.OK:
            case Response.ACCEPTED:
                
                //check what's the request which has the 200 OK as response                
                if (method.equals(Request.CANCEL)) {
                    
                    //CANCEL was successful
                	asigUA.sessionCanceled(sessionStatus.getCallId());
                    // A 200 OK to CANCEL reports the cancellation and leaves the session
                    // registered but not established.
                    sessionStatus.setEstablish(false);
                    break;
              
                } 
                
                else if (method.equals(Request.INVITE)) {
                	
                    processInvite.processOKtoInvite(response, clientTransaction, sessionStatus);
                    break;
                    
                } 
                
                else if (method.equals(Request.BYE)) {
                    
                    //BYE was successful
                    asigUA.sessionRelease(true, callId.getCallId(), sessionStatus.getRemoteSipUri(), null);
                    sessionStatus.setEstablish(false);
                    break;
                    
                }                
                else if (method.equals(Request.PRACK)) {
                	
                	// The callback gets the answer stored from the earlier reliable provisional
                	// response. Accepting sends UPDATE and rejecting sends CANCEL. Unlike the
                	// fall-through path, updateRequestSent is not set here.
                	AsigSessionProgressResult spr = asigUA.sessionProgress(callId.getCallId(), 
                        		sessionStatus.getConnectionCharacteristicsAnswer());
                		
                	if (spr.isResponseFlag()) {
                        
                		sessionStatus.setSessionConnectionCharacteristics(spr.getConnectionCharacteristics());
                		
                		processUpdate.sendUpdateRequest(sessionStatus);
                        
                	} else {
                		
                		processCancel.sendCancelRequest(sessionStatus);
                		
                	}
                	
                	break;
                	                	
                }
                
                else if (method.equals(Request.UPDATE)) {
                	
                	asigUA.sessionUpdate(callId.getCallId(), 
    	                    fillAsigConnectionCharacteritics(
    	                            sessionStatus.getSessionConnectionCharacteristics(), response));
                	// the INVITE client transaction stays the one a CANCEL needs
                	break;
                	
                }
                
                //other responses fall through and are handled as a session progress
            case Response.SESSION_PROGRESS:
            
                // The answer combines the peer's SDP in this response with the local ports of our
                // own offer. Both must be present: fillAsigConnectionCharacteritics dereferences
                // the parsed body and the offer's media list.
                sessionStatus.setConnectionCharacteristicsAnswer(
                		fillAsigConnectionCharacteritics(
                				sessionStatus.getConnectionCharacteristicsOffer(), response));
            
                sessionStatus.setInviteClientTransaction(clientTransaction);
                
                // The user agent is asked about session progress at most once here. This is
                // skipped once an UPDATE was sent or a PRACK path owns the exchange.
                if (!sessionStatus.isUpdateRequestSent() && 
                		!sessionStatus.isPrackRequestSent()) {
                	
		            AsigSessionProgressResult spr = 
		            			asigUA.sessionProgress(callId.getCallId(), 
		            								sessionStatus.getConnectionCharacteristicsAnswer());
		            	
		            if (spr.isResponseFlag()) {
	
	            		sessionStatus.setSessionConnectionCharacteristics(spr.getConnectionCharacteristics());
                    
		            	processUpdate.sendUpdateRequest(sessionStatus);
                    
		            	sessionStatus.setUpdateRequestSent(true);
                    
		            } else {
                	
		            	processCancel.sendCancelRequest(sessionStatus);
                	
		            }
                
                }
            
                break;
                
            case Response.NOT_FOUND:
                msg = " Callee does not exist ";
                break;
            case Response.REQUEST_TIMEOUT:
                msg = " Timeout";
                break;
            case Response.TEMPORARILY_UNAVAILABLE:
                msg = " Callee is currently unavailable ";
                break;
            case Response.REQUEST_TERMINATED:
                
                msg = " The caller has canceled the request";
                                
                break;
                
            case Response.NOT_ACCEPTABLE_HERE:
            	
            	// A 488 stores the SDP carried by the rejection as the answer, which is null when
            	// there is no body. It is then reported as a failure like the other error codes.
            	sessionStatus.setConnectionCharacteristicsAnswer(getConnectionCharacteristics(response));
            	msg = MSG_NOT_ACCEPTABLE;
            	break;
            	
            case Response.DECLINE:
                msg = " The callee refuse the call ";
                break;
            default:
                msg = " Unknown error ";
            }
            
            // Only final responses (>= 200) can end the session. msg stays null for a successful
            // 2xx, so only error codes reach the callbacks below. Provisional codes that hit the
            // default case are ignored.
            if (response.getStatusCode() >= PROVISIONNAL_MAX) {
                
                //notify of an error if the response is not successful
                if (msg != null && method.equals(Request.INVITE)) {
                    
                	asigUA.sessionEstablish(false, callId.getCallId(), sessionStatus.getRemoteSipUri(), 
                    			response.getStatusCode() + " " + response.getReasonPhrase() + ":\n" + msg, 
                    			null);
                	
                    // A failed INVITE drops the session entirely. A failed BYE keeps it and only
                    // marks it not established.
                    sessionStatuses.removeSessionStatus(callId.getCallId());
                
                }
                else if (msg != null && method.equals(Request.BYE)) {
                    
                	asigUA.sessionRelease(false, callId.getCallId(), sessionStatus.getRemoteSipUri(), 
                    			response.getStatusCode() + " " + response.getReasonPhrase() + ":\n" + msg);
                
                	sessionStatus.setEstablish(false);
                }
                
            }
        }
        
        // A 487 to the INVITE handled before this 200 has removed the session; the cancel is
        // reported all the same.
        else if (method.equals(Request.CANCEL) && response.getStatusCode() == Response.OK) {
        	asigUA.sessionCanceled(callId.getCallId());
        }
    }
    
    /**
     * Receive Timeout
     * 
     * @param method RequestMethod  
     * @param callId SIP Call-ID
     */
    public void processTimeout(String method, String callId) {

    	//get the associated session status
        SessionStatus sessionStatus = sessionStatuses.getSessionStatus(callId);
        
        String message = "receive a TimeoutEvent ";
        
        // Precondition: a session must exist for callId on INVITE or BYE, or getRemoteSipUri
        // throws a NullPointerException. Timeouts of other methods are ignored.
        if (method.equals(Request.INVITE)) {
		    
		    //INVITE was not successful
	    	asigUA.sessionEstablish(false, callId, sessionStatus.getRemoteSipUri(), message, null);
	    
	    } else if (method.equals(Request.BYE)) {
	        
	        //BYE was not successful
	    	asigUA.sessionRelease(true, callId, sessionStatus.getRemoteSipUri(), message);
	        
	    }
        
    }
    
    /**
     * Extract the connection characteristics from the SDP header
     * 
     * @param message that contain the SDP offer/answer
     * @return SDP offer/answer 
     */
    AsigConnectionCharacteristics getConnectionCharacteristics(Message message) {
        
        AsigConnectionCharacteristics connInfo = null;
        
        if (message.getContent() != null) {
            
            Object content = message.getContent();
            
            String sdpOffer = null;
            
            SdpHandler sdpHandler = new SdpHandler();
            
            // byte[] content is decoded with the platform default charset. Content of any other
            // type, or no body, yields null.
            if (content instanceof String)
    
                sdpOffer = (String) content;
            
            else if (content instanceof byte[])
                   
                sdpOffer = new String((byte[]) content);
            
            if (sdpOffer != null) {
            
        	    connInfo = sdpHandler.parseSdp(sdpOffer);
        	    
            }
        	
        }
        
    	return connInfo;
    	
    }
    

    /**
     * Build the local session characteristics from the SDP header
     * 
     * @param localConnInfo local session characteristics
     * @param remoteMessage message that contain the SDP offer/answer
     * @return SDP offer/answer 
     */
    AsigConnectionCharacteristics fillAsigConnectionCharacteritics(AsigConnectionCharacteristics localConnInfo, Message remoteMessage) {
        
    	// Precondition: remoteMessage must carry an SDP body as a String or byte[], and
    	// localConnInfo must be non-null. Otherwise connInfo or localConnInfo is null at the first
    	// dereference and a NullPointerException is thrown.
    	AsigConnectionCharacteristics connInfo = getConnectionCharacteristics(remoteMessage);
    	
        // The parsed SDP describes the peer from its own side, so its "local" address and ports
        // become our remote ones here. Our host address then takes the local slot.
        connInfo.setRemoteIP(connInfo.getLocalIP());
        
        connInfo.setLocalIP(asigUA.getAsigUASettings().getHostAddress());
        
        Iterator mediaIt = connInfo.getMediaList().iterator();
        
        List newMediaList = new ArrayList();
        
        while(mediaIt.hasNext()) {
        	
        	AsigMediaDescription media = (AsigMediaDescription)mediaIt.next();
        	
        	// Each entry is cloned so that the parsed list is not modified while it is iterated;
        	// the clones form the replacement list.
        	AsigMediaDescription newMedia = (AsigMediaDescription)media.clone();
            
        	// Example: the peer's SDP lists audio on 5004 and our offer listed audio on 6000,
        	// giving remote port 5004 and local port 6000. If no local media type matches, the
        	// local port keeps the peer's value. If several match, the last one wins.
        	newMedia.setRemotePort(media.getLocalPort());
        	
            Iterator localMediaIt = localConnInfo.getMediaList().iterator();
            
            while (localMediaIt.hasNext()) {
            	
            	AsigMediaDescription localMedia = (AsigMediaDescription)localMediaIt.next();
            	
            	if (localMedia.getMediaType().equals(newMedia.getMediaType())) {
            		newMedia.setLocalPort(localMedia.getLocalPort());
            	}
            	
            }
            
            newMediaList.add(newMedia);
            
        }
        
        connInfo.setMediaList(newMediaList);
        
        return connInfo;
        
    }
    

    /**
     * Send a 200 OK response into the Dialog
     * 
     * @param request request received  
     * @param serverTransaction server transaction containing the request received on the same Dialog
     * @param sdpOffer SDP offer or SDP answer
     */
    void sendOKResponse(Request request, ServerTransaction serverTransaction, String sdpOffer) {
    
        AddressFactory addressFactory = 
        	asigUA.getAddressFactory();
        
        MessageFactory messageFactory = 
            asigUA.getMessageFactory();
        
        HeaderFactory headerFactory = 
            asigUA.getHeaderFactory();
        
        try {
     
            //create the 200 OK response for the request 
			Response response = 
				messageFactory.createResponse(Response.OK, request);
			
			//set the local Contact Address
	        SipURI sipURI = 
	            addressFactory.createSipURI(asigUA.getAsigUASettings().getUsername(), 
	            				            asigUA.getAsigUASettings().getHostAddress());
	        
	        sipURI.setPort(asigUA.getAsigUASettings().getHostPort());
	        sipURI.setTransportParam(asigUA.getAsigUASettings().getTransportProtocol());
	     
			Address contactAddress = addressFactory.createAddress(sipURI);
			
			//set the URI into the ContactHeader
            ContactHeader contactHeader  = 
                headerFactory.createContactHeader(contactAddress);
            
            response.setHeader(contactHeader);

            //if a INVITE request, add the allow header
            if (request.getMethod().equals(Request.INVITE)) {
            	// Allow is added only to the 200 OK for an INVITE; responses to PRACK or other
            	// requests omit it.
            	AllowHeader allowHeader = 
            		headerFactory.createAllowHeader(asigUA.getAllowHeader());
            	response.setHeader(allowHeader);
            }

            
	        // A null sdpOffer produces a response with no body and no Content-Type.
	        if (sdpOffer != null) {
	            
	            //Create a new Content-Type ContentTypeHeader
	            ContentTypeHeader contentTypeHeader = 
	            	headerFactory.createContentTypeHeader("application", "sdp");
	            
	            //Set the content of the message and its type
	            response.setContent(sdpOffer, contentTypeHeader);
	            
	            
	            //Add the Content-Length header
	            ContentLengthHeader contentLengthHeader = 
	            	headerFactory.createContentLengthHeader(sdpOffer.length());
	            response.setContentLength(contentLengthHeader);
	            
	        }
	        
            //send the response into the dialog
            serverTransaction.sendResponse(response);
           
            logger.info("OK Response sent");
            logger.finest(response.toString());
            
        } 
        catch (Exception e) {
            
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Create an INVITE request
     * 
     * @param sipLogin login of the caller
     * @param remoteLogin login of the callee
     * @param sdpOffer SDP offer or SDP answer
     * @param callId SIP Call-ID
     * 
     * @return SIP INVITE request
     */
    public Request createInviteRequest(String sipLogin, String remoteLogin, String sdpOffer, String callId) {
        
    	SessionStatus sessionStatus = sessionStatuses.getSessionStatus(callId);
        
    	//create the associated session status if necessary
        if (sessionStatus == null) {
            
        	sessionStatus = new SessionStatus();
            
        	sessionStatus.setCallId(callId);
            
            sessionStatuses.addSessionStatus(sessionStatus);
            
        }
        
        sessionStatus.setRemoteSipUri(remoteLogin);
        
    	return processInvite.createInviteRequest(sipLogin, sdpOffer, sessionStatus, true);
        
    }


    /**
     * Send an INVITE request to the remote callee
     * 
     * @param sipLogin login of the caller
     * @param calleeLogin login of the callee
     * @param connInfo connection characteristics offered to the callee
     * 
     * @return SIP Call-ID of the new INVITE request
     */
    public String sendInviteRequest(String sipLogin, String calleeLogin, AsigConnectionCharacteristics connInfo) {
        
    	SessionStatus sessionStatus = new SessionStatus();
            
    	sessionStatus.setRemoteSipUri(calleeLogin);
        
    	// A null connInfo leaves the offer unset. It is still passed to processInvite.
    	if (connInfo != null) {
    		
    		sessionStatus.setConnectionCharacteristicsOffer(connInfo);
    		
    	}
        
        // Registered before the INVITE is sent.
        sessionStatuses.addSessionStatus(sessionStatus);
        
        return processInvite.sendInviteRequest(sipLogin, connInfo, sessionStatus, true);
        
    }


    /**
     * Create a PRACK request
     * 
     * @param callId SIP Call-ID
     * @return SIP PRACK Request
     */
    public Request createPrackRequest(String callId) throws AsigException {
    	
    	
    	SessionStatus sessionStatus = sessionStatuses.getSessionStatus(callId);
    	
    	// An unknown Call-ID yields null here, while createByeRequest throws AsigException
    	// instead.
    	if (sessionStatus != null) {

    		return processPrack.createPrackRequest(sessionStatus.getDialog(), 
    				sessionStatus.getLastReliableResponse());
    		
    	} else {
    		
            return null;

        }
    	
    }

    /**
     * Create a UPDATE request
     * 
     * @param callId SIP Call-ID
     * 
     * @return SIP UPDATE Request
     */
    public Request createUpdateRequest(String callId) throws AsigException {
    	
    	
    	SessionStatus sessionStatus = sessionStatuses.getSessionStatus(callId);
    	
    	if (sessionStatus != null) {

    		return processUpdate.createUpdateRequest(sessionStatus);
    		
    	} else {
    		
            return null;

        }
    	
    }
    
    
    /**
     * Create a BYE request
     * 
     * @param callId SIP Call-ID
     * 
     * @return SIP BYE Request
     */
    public Request createByeRequest(String callId) throws AsigException {
    	
    	SessionStatus sessionStatus = sessionStatuses.getSessionStatus(callId);
    	
    	if (sessionStatus == null) {

    	    throw new AsigException(" There is no session with callId: " + callId);
    		
    	}
    	
    	return processBye.createByeRequest(sessionStatus);
		
    	
    }


    /**
     * Send a BYE to the remote callee
     * 
     * @param callId SIP Call-ID
     * @throws AsigException when there is no such session or the BYE was not sent
     */
    public void sendByeRequest(String callId) throws AsigException {
        
    	SessionStatus sessionStatus = sessionStatuses.getSessionStatus(callId);
        
        if (sessionStatus == null) {
            throw new AsigException(" There is no session with callId: " + callId);
        }
        processBye.sendByeRequest(sessionStatus);
        
    }
    
    
    /**
     * Send a CANCEL to the remote callee before established the call
     * 
     * @param callId SIP Call-ID
     */
    public void sendCancelRequest(String callId) {
        
        SessionStatus sessionStatus = sessionStatuses.getSessionStatus(callId);
        
        // An unknown Call-ID passes null to processCancel.
        processCancel.sendCancelRequest(sessionStatus);
        
    }
}
