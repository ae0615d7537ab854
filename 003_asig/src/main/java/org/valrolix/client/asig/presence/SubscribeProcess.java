package org.valrolix.client.asig.presence;

import gov.nist.javax.sip.Utils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.ServerTransaction;
import javax.sip.SipProvider;
import javax.sip.Transaction;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.AcceptHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.EventHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderAddress;
import javax.sip.header.HeaderFactory;
import javax.sip.header.MaxForwardsHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.Message;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.valrolix.client.asig.AsigException;
import org.valrolix.client.asig.AsigUASettings;

/**
 * Handles presence SUBSCRIBE on both sides: it answers incoming subscriptions, and it builds,
 * sends and periodically refreshes outgoing ones.
 */
public class SubscribeProcess
{
	//The maxforward of the SUBSCRIBE Request
	private final static int MAX_FORWARD= 70; 
	// represents a time in seconds.
	private final static int REFRESH_TIME=5; 
	// represents a time in seconds.
	private final static int EXPIRES_TIME=3600; 

	/**
	 * One timer thread runs every refresh of this process; it does not hold the JVM.
	 */
	private final Timer timer = new Timer(true);
	// we have to convert seconds in milleSeconds.
	private final static int S_TO_MS_COEF=1000; 

	private static Logger logger = Logger.getLogger(SubscribeProcess.class.getName());
    private PresenceManager presenceManager;  
    private AsigUASettings asigUASettings = new AsigUASettings();
    private LocalStatus localStatus;

    public SubscribeProcess(PresenceManager presenceManager, AsigUASettings asigUASettings, LocalStatus localStatus){
    	this.presenceManager = presenceManager;
    	this.asigUASettings = asigUASettings;
    	this.localStatus = localStatus;
    	
    }

	/**
	 * Only 200 and 202 are handled; any other status code is ignored. An Expires of 0 marks an
	 * unsubscription, which is only logged. Otherwise the notifier is stored and a refresh is
	 * scheduled.
	 */
	public void processResponse(Response responseEvent, ClientTransaction clientTransaction)
	{   
		//get the expires
		ExpiresHeader expiresHeader = (ExpiresHeader) responseEvent.getHeader( ExpiresHeader.NAME );
		
		//get FROM field
		FromHeader fromHeader = (FromHeader)responseEvent.getHeader("From");
		// In a response to our SUBSCRIBE, From is the local user and To is the buddy. Both are
		// reduced to user@host, so port and parameters are dropped.
		SipURI uri = (SipURI) ((HeaderAddress)fromHeader).getAddress().getURI();
		String sipLogin = uri.getUser() + "@" + uri.getHost();
		
		//get To field
		ToHeader toHeader = (ToHeader)responseEvent.getHeader("To");
		uri = (SipURI) ((HeaderAddress)toHeader).getAddress().getURI();
		String userSipUri = uri.getUser() + "@" + uri.getHost();

		if(responseEvent.getStatusCode()==Response.OK || responseEvent.getStatusCode()==Response.ACCEPTED)
		{	
			if (expiresHeader!=null && expiresHeader.getExpires()==0)
			{
				logger.info("It's a "+responseEvent.getStatusCode()+ " Response for the unsubscription with "+ userSipUri);
			}
			else 
			{
				logger.info("It's a "+responseEvent.getStatusCode()+ " Response for the subscription with "+ userSipUri);
					
				//add userSipUri in the notifierList
				Dialog dialog = clientTransaction.getDialog();
				// The dialog is stored with the notifier so that later refreshes and
				// unsubscriptions can be sent inside it.
				presenceManager.addNotifier(userSipUri, dialog);
						
				//run a task to refresh the subscription, that we will run at expires -5s
				//(a response without Expires grants the default duration).
				startTimer(sipLogin, userSipUri, expiresHeader != null ? expiresHeader.getExpires() : EXPIRES_TIME, dialog);
			}
		}
	}

	/**
	 * An Expires of 0 is an unsubscription, answered 200 if a dialog exists and 481 if not. Any
	 * other SUBSCRIBE gets 200 for a known buddy or 202 while authorization is pending. Exceptions
	 * are only printed, so a failure can leave the request unanswered.
	 */
	public void processRequest(Request requestEvent, ServerTransaction serverTransaction)
		{
			try
			{
				MessageFactory messageFactory = presenceManager.getMessageFactory();
				HeaderFactory headerFactory = presenceManager.getHeaderFactory();
				AddressFactory addressFactory = presenceManager.getAddressFactory();
	
				Dialog dialog = serverTransaction.getDialog();
				ExpiresHeader expiresHeader = (ExpiresHeader) requestEvent.getHeader( ExpiresHeader.NAME );
				CallIdHeader callID = (CallIdHeader)requestEvent.getHeader("Call-ID");
	
				//get FROM field
				FromHeader fromHeader = (FromHeader)requestEvent.getHeader("From");
				SipURI uri = (SipURI) ((HeaderAddress)fromHeader).getAddress().getURI();
				String userSipUri = uri.getUser() + "@" + uri.getHost();
	
				// it's a request for the unsubscription
				if(expiresHeader!=null && expiresHeader.getExpires()==0){
					logger.info("it's a unSUBSCRIBE Request");	
					// if the dialog already exists, so the client exist in the buddyList
					if(dialog!=null){
						//send a OK response
						Response responseOK = messageFactory.createResponse(Response.OK, requestEvent);
						((Message) responseOK).setExpires(expiresHeader); 
	
						serverTransaction.sendResponse(responseOK);
						
						//send a notify OK to this buddy
						presenceManager.notifyBuddy(userSipUri, "Terminated");
					}
					// if dialog ==null, so the client doesn't exist in the buddyList, we send a 481 response
					else{
						Response responseKO = messageFactory.createResponse(Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST, requestEvent);
						serverTransaction.sendResponse(responseKO);
					}				
				}
				//it's a request for the subscription
				else{ 
	
					Response response = null;
	
					//if the fromHeader is in the buddyList, so we directly send a OK response.
					if(presenceManager.hasBuddy(userSipUri))
					{ 	
						logger.info(userSipUri + " is in the buddyList, so we send a OK response");
						response = messageFactory.createResponse(Response.OK,requestEvent);
					}
					//wait for the user authorization
					else
					{ 
						logger.info(userSipUri + " is not in the buddyList, so we send an ACCEPTED response " +
								"while waiting authorization from user");
						response = messageFactory.createResponse(Response.ACCEPTED,requestEvent);
					}
	
					//added the toTag  to the ToHeader of the response if it doesn't exist  
					ToHeader toh = (ToHeader)response.getHeader("To");
					// An existing To tag is kept so that a refresh stays in its dialog. Only a
					// missing tag is generated.
					if (toh.getTag()==null)
						toh.setTag(Utils.getInstance().generateTag()); 
	
					// Granted duration: a missing Expires becomes 3600, and values above 3600 are
					// capped to 3600. Lower values are kept, so 7200 becomes 3600 and 600 stays
					// 600. The same header goes into the response and into presenceSubscribe, so
					// the stored duration matches what was granted.
					if(expiresHeader==null)
						expiresHeader = headerFactory.createExpiresHeader(EXPIRES_TIME);
					else if(expiresHeader.getExpires() > EXPIRES_TIME) // expires max value
						expiresHeader = headerFactory.createExpiresHeader(EXPIRES_TIME);
	
					//create the contact field
					SipURI contactUri = addressFactory.createSipURI( asigUASettings.getUsername(), asigUASettings.getHostAddress());
					contactUri.setPort(asigUASettings.getHostPort());
					contactUri.setTransportParam(asigUASettings.getTransportProtocol());
					Address contactAddress = addressFactory.createAddress(contactUri);
					ContactHeader contactHeader = headerFactory.createContactHeader(contactAddress); 
	
					//set the expires value and the contact value in the response
					((Message) response).setHeader(expiresHeader);
					((Message) response).setHeader(contactHeader);
					
					// presenceSubscribe runs only after the response has gone out. If sending
					// throws, the catch skips it.
					serverTransaction.sendResponse(response);
					logger.info(response.getReasonPhrase() + " Response sent");
				
										
					//if dialog==null, it is the first subscription of the buddy
					presenceManager.presenceSubscribe( callID.getCallId(), userSipUri, dialog, expiresHeader.getExpires());
				} 
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}

	/**
	 * Returns null when building fails, because exceptions are logged here and not rethrown. A
	 * dialog without a state is treated like no dialog and gets a request built from scratch. An
	 * expires of -1 means no Expires header is added.
	 */
	public Request createSubscribeRequest(String userSipUri, int expires, Dialog dialog){
  
  		Request subscribeRequest = null;
  		
  		SipProvider sipProvider = presenceManager.getSipProvider();
  		MessageFactory messageFactory = presenceManager.getMessageFactory();
  		HeaderFactory headerFactory = presenceManager.getHeaderFactory();
  		AddressFactory addressFactory = presenceManager.getAddressFactory();

  		try
		{	    
  			
  			//if dialog!=null, so we delete the Route Header in the inDialogRequest
  			if(dialog==null || (dialog!=null && dialog.getState()==null)){
  				// The AsigException is caught below, so the caller receives null.
  				if(localStatus.getSipLogin() == null)
    			{
  					logger.log(Level.SEVERE, "fail: user SIP URI not defined");
    	        	throw new AsigException("user sip uri not defined");
    			}
  				//create Request URI
  				SipURI requestURI = addressFactory.createSipURI( null, userSipUri );

  				//create a callid
  				CallIdHeader callIdHeader = null;
  				// A stateless dialog lends its Call-ID, local CSeq and local tag so the request
  				// matches it. A first subscription gets a new Call-ID, CSeq 1 and a generated tag.
  				if(dialog == null)
  					callIdHeader = sipProvider.getNewCallId();
  				else
  					callIdHeader = dialog.getCallId();
  				//create cseq
  				CSeqHeader cseqHeader = null;
  				if(dialog == null){
  					logger.info("it's the first SUBSCRIBE Request for this buddy");
  					cseqHeader = headerFactory.createCSeqHeader( 1L, Request.SUBSCRIBE);
  				}else{
  					cseqHeader = headerFactory.createCSeqHeader( dialog.getLocalSeqNumber(), Request.SUBSCRIBE);
  				}
  				//create to
  				SipURI toUri = addressFactory.createSipURI( null, userSipUri );
  				Address toAddress = addressFactory.createAddress( toUri);
  				// The To tag stays empty because the remote tag is not known before the dialog is
  				// established.
  				ToHeader toHeader = headerFactory.createToHeader(toAddress, null);

  				//create from
  				SipURI fromUri = addressFactory.createSipURI( null, localStatus.getSipLogin() );
  				Address fromAddress = addressFactory.createAddress( fromUri);
  				String tag = null;
  				if(dialog == null)
  					tag = Utils.getInstance().generateTag();
  				else
  					tag = dialog.getLocalTag();
  				FromHeader fromHeader = headerFactory.createFromHeader(fromAddress, tag);

  				//create via Header
  				ViaHeader viaHeader = headerFactory.createViaHeader(asigUASettings.getHostAddress(), 
    					asigUASettings.getHostPort(),
    					asigUASettings.getTransportProtocol(),
    				    null);

  				Vector viaHeaders = new Vector();
  				viaHeaders.addElement(viaHeader);
  				MaxForwardsHeader maxForwards = headerFactory.createMaxForwardsHeader(MAX_FORWARD);

  				subscribeRequest= messageFactory.createRequest(requestURI, Request.SUBSCRIBE, callIdHeader, cseqHeader, fromHeader, 
  						toHeader, viaHeaders, maxForwards);
  			}
  			else{
  				// The dialog supplies Call-ID, tags, CSeq and target.
  				subscribeRequest = dialog.createRequest(Request.SUBSCRIBE);
  				((Message) subscribeRequest).removeHeader("Route");
  			}
  			
  			
  			//create Contact Header
  			SipURI contactEvent = addressFactory.createSipURI(asigUASettings.getUsername(), asigUASettings.getHostAddress());
  			contactEvent.setPort(asigUASettings.getHostPort());
  			contactEvent.setTransportParam(asigUASettings.getTransportProtocol());
  			Address contactAddress = addressFactory.createAddress(contactEvent);
  			ContactHeader contactHeader = headerFactory.createContactHeader(contactAddress); 
  			((Message) subscribeRequest).setHeader(contactHeader);

  			if (expires != -1)
  			{
  				//create Expires Header
  				ExpiresHeader exph = headerFactory.createExpiresHeader(expires);
  				((Message) subscribeRequest).setExpires(exph); 
  			}

  			//create Event header
  			EventHeader eventHeader = headerFactory.createEventHeader("presence");
  			((Message) subscribeRequest).setHeader(eventHeader);

  			//create Accept header
  			AcceptHeader acceptHeader = headerFactory.createAcceptHeader("application", "pidf+xml");
  			((Message) subscribeRequest).setHeader(acceptHeader);
  			
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		return subscribeRequest;
  }


	/**
	 * Sends inside the dialog only once it has a state; otherwise it goes through the bare client
	 * transaction. Errors, including a null request from createSubscribeRequest, are logged and
	 * not thrown.
	 */
	public void sendSubscribe(String userSipUri, int expires, Dialog dialog)
	{
		try
		{
			logger.info("Sending SUBSCRIBE to " + userSipUri);
			
			if(expires!= -1)
				logger.info("with a " + expires +" expire Header");

			SipProvider sipProvider = presenceManager.getSipProvider();
			Request subscribeRequest=null;
			subscribeRequest= createSubscribeRequest(userSipUri, expires, dialog);
			ClientTransaction subscribeTransaction = sipProvider.getNewClientTransaction(subscribeRequest);

			if(dialog!=null && dialog.getState()!=null)
				dialog.sendRequest(subscribeTransaction);
			else
				subscribeTransaction.sendRequest();

			logger.info("SUBSCRIBE Request sent" + "\n");
		}
		catch(Exception ex){
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
	}


	/**
	 * Starts the timer that refreshes the subscription
	 * @param expires the subscription duration in seconds
	 */
	private void startTimer(String sipLogin, String userSipUri, int expires, Dialog dialog) {
		ExpiresTask timerTask = new ExpiresTask(this, userSipUri, expires, dialog);
		// if expires=30, the timer will be activated 25s later.
		timer.schedule(timerTask, (expires-REFRESH_TIME)*S_TO_MS_COEF);
		logger.info("timer started, expiresTime:"+expires);
	}

	/** Task executed while the timer catches the scheduled time.
	 *
	 */
	private static class ExpiresTask extends TimerTask 
	{
		private String userSipUri;
		private int expires;
		private Dialog dialog;
		private final SubscribeProcess subscribeProcess;

		/** Constructor needs the SubscribeProcess used to send the refresh
		 */
		public ExpiresTask(SubscribeProcess subscribeProcess, String userSipUri, int expires, Dialog dialog) {
			this.subscribeProcess = subscribeProcess;
			this.userSipUri = userSipUri;
			this.expires = expires;
			this.dialog = dialog;
		}

		/**
		 * Action executed wile the timer catches the scheduled time
		 */
		public void run()
		{
			logger.info(" subscription time is about to expire, so we refresh the subscription");

			// refresh the subscription with the same expires value.
			subscribeProcess.sendSubscribe(userSipUri, expires, dialog);
		}
	}
}
