/*
 * Builds a JAIN SIP stack and acts as its listener for one user agent. It screens incoming
 * requests, sends them and all responses on to the registration, session or presence handlers, and
 * resends challenged requests with credentials. It also turns handler outcomes into event objects
 * for the AsigListener. The constructor only wires the handlers; the factories and provider stay
 * null until start() runs. After that, processRequest checks the method, the Require header and
 * the content headers before dispatching. processResponse drops responses with more than one Via,
 * retries 401/407 through resendRequestWithAuthentication, and routes everything else by the CSeq
 * method. One isFirstAuth flag is shared across all requests.
 */
package org.valrolix.client.asig;

import java.text.ParseException;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.InvalidArgumentException;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipException;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.Timeout;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.AcceptHeader;
import javax.sip.header.AllowHeader;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContentDispositionHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ProxyAuthenticateHeader;
import javax.sip.header.ProxyAuthorizationHeader;
import javax.sip.header.RequireHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.UnsupportedHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.valrolix.client.asig.auth.Authentication;
import org.valrolix.client.asig.event.AsigRegistrationResult;
import org.valrolix.client.asig.event.AsigSessionCanceledResultEvent;
import org.valrolix.client.asig.event.AsigSessionCloseResultEvent;
import org.valrolix.client.asig.event.AsigSessionEstablishResultEvent;
import org.valrolix.client.asig.event.AsigSessionModificationResultEvent;
import org.valrolix.client.asig.event.AsigSessionProgressEvent;
import org.valrolix.client.asig.event.AsigSessionProgressResult;
import org.valrolix.client.asig.event.AsigSessionRingingEvent;
import org.valrolix.client.asig.event.AsigSessionRingingResult;
import org.valrolix.client.asig.event.AsigSessionUpdateEvent;
import org.valrolix.client.asig.presence.PresenceManager;
import org.valrolix.client.asig.sdp.AsigConnectionCharacteristics;

/**
 * The stack calls the SipListener callbacks below once start() has added this object to the
 * provider.
 */
public class AsigUserAgent implements SipListener {

    private static Logger logger = Logger.getLogger(AsigUserAgent.class.getName());

    // Interface Sip attributes
    private MessageFactory     messageFactory; // used to create sip messages
    private AddressFactory     addressFactory; // used to create address messages
    private HeaderFactory      headerFactory;  // used to create sip headers
    private SipProvider        sipProvider;    // used to send messages

    // Sip listener
    private AsigListener asigListener;       // receive request/response for
	                                 // registration/session

    // Object which dispatches sip messages according to the current
    // session debut state
    private RegistrationProcess registrationProcess;
    private SessionProcess sessionProcess;
    private PresenceManager presenceManager;

    // Flags
    private boolean isPresence;
    /**
     * One flag for all requests, not one per transaction. true means the next 401/407 is answered
     * with a retry. The retry sets it to false, and any response handled normally sets it back to
     * true.
     */
    private boolean isFirstAuth = true;

    // to create the Allow header
    private String allowHeader = "INVITE, BYE, ACK, CANCEL, UPDATE, PRACK";

    // to store remote requestURI
    private Hashtable requestURITable;

    /**
     * Replaced by the settings passed to the constructor; start() and the authentication retry
     * read login, registrar and host values from it.
     */
    private AsigUASettings asigUASettings = new AsigUASettings();

    /**
     * Keeps one request URI per Call-ID; a later call for the same ID replaces the earlier value.
     * Hashtable throws NullPointerException for a null call ID or URI.
     */
    public void setRequestURI(String callID,URI requestURI){
	if(requestURITable.containsKey(callID)){
	    requestURITable.remove(callID);
	}
	requestURITable.put(callID,requestURI);
    }
    //////////////////////////////////////////////////////////////////////
    // Constructor 
    public AsigUserAgent(AsigListener asigListener, boolean isPresence, AsigUASettings asigUASettings) {

     // Each process gets a back-reference to this agent. The presence manager exists only when
     // isPresence is true, and then SUBSCRIBE and NOTIFY join the Allow list: "INVITE, BYE, ACK,
     // CANCEL, UPDATE, PRACK, SUBSCRIBE, NOTIFY".
     logger.info("init Asig User Agent with the listener "+asigListener+"\n is presence active = "+isPresence);
	this.asigUASettings = asigUASettings;

	// The processes are created before start(), so they must not use the factories or provider
	// until the stack exists.
	registrationProcess = new RegistrationProcess(this);
	sessionProcess = new SessionProcess(this);
	this.requestURITable = new Hashtable();

	this.isPresence = isPresence;
	if (this.isPresence) {
	    presenceManager = new PresenceManager(this, asigListener);
	    allowHeader += ", SUBSCRIBE, NOTIFY";
	}

	this.asigListener = asigListener;
    }

    public RegistrationProcess getRegistrationProcess() { 
	return registrationProcess; 
    }

    public SessionProcess getSessionProcess() { 
	return sessionProcess; 
    }

    public PresenceManager getPresenceManager() { 
	return presenceManager; 
    }

    /**
     * Null until start() has created the provider.
     */
    public javax.sip.SipProvider getSipProvider() {
	return sipProvider;
    }

    public javax.sip.message.MessageFactory getMessageFactory() {
	return messageFactory;
    }

    public javax.sip.header.HeaderFactory getHeaderFactory() {
	return headerFactory;
    }

    public javax.sip.address.AddressFactory getAddressFactory() {
	return addressFactory;
    }

    public String getAllowHeader() {
	return allowHeader;
    }
	
    // may manage session or presence
    public void processRequest(RequestEvent requestReceivedEvent) {
	// Requests pass three checks in order: allowed method, then Require, then content headers. The
	// first failing check sends an error response and stops, so a request reaches a handler only
	// when all three pass.
	Request request = requestReceivedEvent.getRequest();

	// clone the received request to alter it
	// before to forward
	Request requestCloned = (Request) request.clone();
	// The stack gives a null server transaction when the request came outside an existing one, so
	// one is created here to send the reply through. If creating it throws, the error is only
	// logged.
	ServerTransaction serverTransaction = requestReceivedEvent. getServerTransaction();
	try {
	    if (serverTransaction == null) {
		serverTransaction = sipProvider.getNewServerTransaction(request);
	    }         
	}
	catch (Exception e) {
	    logger.log(Level.SEVERE,e.getMessage(),e);
	}
		
	// Read from the clone so that the checks and handlers all see the same copy of the request.
	String requestMethod = requestCloned.getMethod();
	
	logger.info("Receive request: "+requestCloned.getMethod()+"\n"+
		    "Server Transaction = "+serverTransaction+"\n"+
		    "Dialog = "+requestReceivedEvent.getDialog());
	logger.finest(request.toString());
		
	// Check if the requested method is allowed
	if(requestMethod.equals(Request.INFO) ||
	   requestMethod.equals(Request.MESSAGE) ||
	   requestMethod.equals(Request.OPTIONS) ||
	   requestMethod.equals(Request.REFER) ||
	   requestMethod.equals(Request.REGISTER) ||
	   requestMethod.equals(Request.PUBLISH) ||
	   // presence requests too when presence was disabled in the constructor
	   (presenceManager == null && (requestMethod.equals(Request.NOTIFY) || requestMethod.equals(Request.SUBSCRIBE)))){
	    // 405 carries an Allow header listing the methods this agent accepts, including SUBSCRIBE
	    // and NOTIFY only when presence is on.
	    try{
		Response response = messageFactory.createResponse(Response.METHOD_NOT_ALLOWED,requestCloned);
		AllowHeader allowHeader = headerFactory.createAllowHeader(getAllowHeader());
		response.addHeader(allowHeader);
		serverTransaction.sendResponse(response);
		logger.info("405 Method Not Allowed replied");
		logger.finest(response.toString());
	    }
	    catch(Exception e){
		logger.log(Level.SEVERE,e.getMessage(),e);
	    }
	    return;
	}
	else{
	    // Check required Header require
	    RequireHeader requireHeader;
	    // Only the first Require header is read and its option tag must be exactly "100rel". Any
	    // other tag gets 420 Bad Extension with an Unsupported header naming that tag.
	    if(requestCloned.getHeader("Require")!=null){
		
		requireHeader = (RequireHeader)requestCloned.getHeader("Require");
		if(!(requireHeader.getOptionTag()).equals("100rel")){
		    try{
			Response response = messageFactory.createResponse(Response.BAD_EXTENSION,requestCloned);
			UnsupportedHeader unsupportedHeader = headerFactory.createUnsupportedHeader(requireHeader.getOptionTag());
			response.setHeader(unsupportedHeader);
			serverTransaction.sendResponse(response);
			logger.info("420 Bad Extension replied");		
			logger.finest(response.toString());
		    }
		    catch(ParseException e){
			logger.log(Level.SEVERE,e.getMessage(),e);
		    }
		    catch(SipException e){
			logger.log(Level.SEVERE,e.getMessage(),e);
		    }
		    catch(InvalidArgumentException e){
			logger.log(Level.SEVERE,e.getMessage(),e);
		    }
		    return;
		}
	    }
	}
	
	// check Content Disposition Header
	boolean contentTypeError = false;
	
	// Without a Content-Disposition header the content checks below always apply.
	ContentDispositionHeader contentDispositionHeader = null;
	if(requestCloned.getHeader("Content-Disposition") != null){
	    contentDispositionHeader = (ContentDispositionHeader)requestCloned.getHeader("Content-Disposition");
	}
	// Content checks apply when there is no Content-Disposition or its handling is "required",
	// the default when it has none (RFC 3261). Optional content skips them.
	if(contentDispositionHeader==null || contentDispositionHeader.getHandling() == null
	   || contentDispositionHeader.getHandling().equals("required")){
	    // Content-Language or Content-Encoding alone is enough to refuse the request, whatever its
	    // body.
	    if(requestCloned.getHeader("Content-Language")!=null || requestCloned.getHeader("Content-Encoding")!=null){
		logger.info("request contains ContentLanguageHeader or ContentEncodingHeader");
		logger.info("these methods are not supported");
		contentTypeError = true;
	    }
	    else{
		// Check Content type Header
		ContentTypeHeader contentTypeHeader;
		if(requestCloned.getHeader("Content-Type") != null){
		    contentTypeHeader = (ContentTypeHeader)requestCloned.getHeader("Content-Type");
		    // Refused only when the type is not "application" and the subtype is not "sdp". So
		    // text/plain is refused, while application/pidf+xml and text/sdp both pass. With no
		    // Content-Type at all the request passes.
		    if(!(contentTypeHeader.getContentType()).equals("application") && 
		       !(contentTypeHeader.getContentSubType()).equals("sdp")){
			logger.info("request contains a content type ("+contentTypeHeader.getContentType()+
				    "/"+contentTypeHeader.getContentSubType()+
				    ") not supported");
			contentTypeError = true;
		    }
		}
	    }
	}
	// 415 tells the sender, through the Accept header, that application/sdp is the only body type
	// understood.
	if(contentTypeError){
	    try{
		Response response = messageFactory.createResponse(Response.UNSUPPORTED_MEDIA_TYPE,requestCloned);
	        AcceptHeader acceptHeader = headerFactory.createAcceptHeader("application","sdp");
		response.setHeader(acceptHeader);
		serverTransaction.sendResponse(response);
		logger.info(" 415 UNSUPPORTED MEDIA TYPE replied \n");
		logger.finest(response.toString());
	    }
	    catch(ParseException e){
		logger.log(Level.SEVERE,e.getMessage(),e);
	    }
	    catch(SipException e){
	        logger.log(Level.SEVERE,e.getMessage(),e);
	    }
	    catch(InvalidArgumentException e){
		logger.log(Level.SEVERE,e.getMessage(),e);
	    }
	}
	else{
	    // Presence requests go to presenceManager, which exists only when presence was enabled in
	    // the constructor (else they were refused above).
	    if ( requestMethod.equals(Request.NOTIFY) || requestMethod.equals(Request.SUBSCRIBE) )
		{ presenceManager.processRequest(requestCloned, serverTransaction); }

	    else {
		// Every other method that passed the checks (INVITE, ACK, BYE, CANCEL, UPDATE, PRACK and
		// any unlisted one) goes to the session handler with its server transaction.
		sessionProcess.processRequest(requestCloned, serverTransaction);
	    }
	}
    }

    // may be responses to session establishment/release or the connection test
    // to registrar
    public void processResponse(ResponseEvent responseEvent) {
	
	// Responses arriving outside a client transaction get a null transaction and dialog, and they
	// skip challenge handling below.
	Response response = responseEvent.getResponse();
	ClientTransaction clientTransaction = responseEvent.getClientTransaction();
	Dialog dialog = null;
	if(clientTransaction!=null){
	    dialog = clientTransaction.getDialog();
	}

	// The CSeq method tells which request this answers and so which handler gets the response.
	CallIdHeader callIdHeader = (CallIdHeader)response.getHeader("Call-ID");
	CSeqHeader cSeqHeader = (CSeqHeader)response.getHeader("CSeq");
	String requestMethod = cSeqHeader.getMethod();

	logger.info(" Receive response: "+response.getStatusCode()+" "+response.getReasonPhrase()+" to Request "+requestMethod+"\n"+
		    "dialog = "+dialog+"\n"+
		    "client transaction = "+clientTransaction);
	logger.finest(response.toString());

        // Look for Via Headers. If there are multiple via headers, ignore the response.
        ListIterator viaHeaders = response.getHeaders("Via");
	    // The first Via is assumed to exist and to be this agent's own. A second one means the
	    // response was not addressed to this agent as sender, so it is dropped.
	    viaHeaders.next();
	    if ( viaHeaders.hasNext() ) {
		return;
	    }

	// Challenges are handled only when a client transaction exists, because the retry is rebuilt
	// from that transaction's request. A request other than REGISTER is retried once: a second
	// challenge is processed as the failure it is.
	if((response.getStatusCode() == Response.UNAUTHORIZED
	    || response.getStatusCode() == Response.PROXY_AUTHENTICATION_REQUIRED) && (clientTransaction!=null)
	   && (isFirstAuth || requestMethod.equals(Request.REGISTER))){
	    //  401 or 407 error code means authentication is required;
	    //  a second one for REGISTER means wrong log or passwd
	    if(!isFirstAuth && requestMethod.equals(Request.REGISTER)){
		// A second challenge to REGISTER right after a retry means the credentials were refused.
		// Registration state goes back to 0 and the listener gets a failure with expire -1.
		isFirstAuth = true;
		registrationProcess.setState(0);
		registrationOutcome(false,callIdHeader.getCallId(),-1,"Wrong Password");
	    }
	    else{
		// Clearing the flag first makes the next challenge count as a repeat.
		isFirstAuth = false;
		resendRequestWithAuthentication(clientTransaction,response);
	    }
	}
	else{
	    // Also reached by a repeated challenge to a request other than REGISTER, which then goes
	    // to its handler like any other failure response.
	    isFirstAuth = true;
	    try{
		// Handlers get a clone, so their changes never touch the stack's own message.
		Response responseCloned = (Response) response.clone();
		if(requestMethod.equals(Request.REGISTER)){
		    registrationProcess.processResponse(responseCloned);
		} else if (    requestMethod.equals(Request.INVITE) 
			    || requestMethod.equals(Request.BYE)
			    || requestMethod.equals(Request.CANCEL)
			    || requestMethod.equals(Request.PRACK)
			    || requestMethod.equals(Request.UPDATE) ) {
		    sessionProcess.processResponse(responseCloned, requestMethod, clientTransaction);
		} else if ( requestMethod.equals(Request.SUBSCRIBE) || requestMethod.equals(Request.NOTIFY) ) {
		    presenceManager.processResponse(requestMethod, responseCloned, clientTransaction);
		}
	    }
	    catch(Exception e){
		logger.log(Level.SEVERE,e.getMessage(),e);
	    }
	}
    }
    
    // Rebuild the request of the given transaction and resend it
    // with an authentication header
    private void resendRequestWithAuthentication(ClientTransaction clientTransaction,Response response){
	// be sure that the request contains an authentication header
	try{

	    // Call-ID and CSeq come from the response, which repeats those of the challenged request.
	    CallIdHeader callIdHeader = (CallIdHeader)response.getHeader("Call-ID");
	    CSeqHeader cSeqHeader = (CSeqHeader)response.getHeader("CSeq");
	    String requestMethod = cSeqHeader.getMethod();
	    // The challenged request is cloned only to read its addressing and body. The request
	    // actually resent is rebuilt below.
	    Request request = (Request) clientTransaction.getRequest().clone();
	    
	    Dialog dialog = clientTransaction.getDialog();
	    
	    ToHeader toHeader = (ToHeader)request.getHeader("To");
	    SipURI remoteSipURI = (SipURI)toHeader.getAddress().getURI();
	    String remoteURI = remoteSipURI.getUser()+"@"+remoteSipURI.getHost();
	    // change cseq number
	    cSeqHeader.setSeqNumber(cSeqHeader.getSeqNumber() + 1);
	    request.setHeader(cSeqHeader);

	    Request authRequest = null;
	    FromHeader fromHeader = (FromHeader)request.getHeader("From");
	    SipURI localSipURI = (SipURI)fromHeader.getAddress().getURI();
	    String localURI = localSipURI.getUser()+"@"+localSipURI.getHost();
	    
	    // A String body is used as is. A byte[] body is decoded with the platform default charset.
	    // Any other body leaves content null.
	    Object contentObject = request.getContent();
	    String content = null;
	    if(contentObject instanceof String){
		content = (String)contentObject;
	    }
	    else{
		if(contentObject instanceof byte[]){
		    content = new String((byte[])contentObject);
		}
	    }
	    
	    // Each method is rebuilt by the component that owns it, reusing the Call-ID so the retry
	    // stays in the same call. REGISTER uses the last URI and expiry that the registration
	    // process remembers. A method not listed leaves authRequest null, so the header step below
	    // throws into the catch.
	    if(requestMethod.equals(Request.REGISTER)){
		authRequest = registrationProcess.
		    createRegistrationRequest(registrationProcess.getLastUserSipURI(),
					      registrationProcess.getLastExpire());
	    }
	    else if(requestMethod.equals(Request.INVITE)){
		authRequest = sessionProcess.createInviteRequest(localURI,remoteURI,content,callIdHeader.getCallId());
	    }
	    else if(requestMethod.equals(Request.PRACK)){
		authRequest = sessionProcess.createPrackRequest(callIdHeader.getCallId());
	    }
	    else if(requestMethod.equals(Request.UPDATE)){
		authRequest = sessionProcess.createUpdateRequest(callIdHeader.getCallId());
	    }
	    else if(requestMethod.equals(Request.BYE)){
		authRequest = sessionProcess.createByeRequest(callIdHeader.getCallId());
		// The rebuilt BYE is held 100 ms before it is signed and sent.
		Thread.sleep(100);
	    }
	    else if(requestMethod.equals(Request.SUBSCRIBE)){
		authRequest = presenceManager.
		    getSubscribeProcess().
		    createSubscribeRequest(remoteURI,
					   presenceManager.getNotifiers().getNotifier(remoteURI).getLastExpire(),
					   dialog);
	    }
	    else if(requestMethod.equals(Request.NOTIFY)){
		authRequest = presenceManager.
		    getNotifyProcess().
		    createNotifyRequest(content,
					presenceManager.getSubscribers().getSubscriber(remoteURI).getSubscriptionState(),
					dialog);
	    }
	    
	    // 401 answers a WWW-Authenticate challenge with Authorization; 407 answers
	    // Proxy-Authenticate with Proxy-Authorization. Both use login, password, registrar
	    // "host:port" (for example port 5060 gives "host:5060"), the challenge and the method
	    // name.
	    Authentication authentication = new Authentication();
	    if(response.getStatusCode() == Response.UNAUTHORIZED){
		WWWAuthenticateHeader wwwAuthHeader = 
		    (WWWAuthenticateHeader)response.getHeader("WWW-Authenticate");
		AuthorizationHeader authorizationHeader;
		authorizationHeader = authentication.createAuthentication(asigUASettings.getLogin(),
									  asigUASettings.getPassword(),
									  asigUASettings.getRegistrarLocation()+":"+
									  asigUASettings.getRegistrarPort(),
									  wwwAuthHeader,
									  requestMethod);
		authRequest.setHeader(authorizationHeader);
	    }
	    else{ //407 PROXY AUTHENTIFICATION REQUIRED
		ProxyAuthenticateHeader proxyAutheHeader = 
		    (ProxyAuthenticateHeader)response.getHeader(ProxyAuthenticateHeader.NAME);
		ProxyAuthorizationHeader proxyAuthorizationHeader;
		proxyAuthorizationHeader = authentication.createAuthentication(asigUASettings.getLogin(),
									       asigUASettings.getPassword(),
									       asigUASettings.getRegistrarLocation()+":"+
									       asigUASettings.getRegistrarPort(),
									       proxyAutheHeader,
									       requestMethod);
		authRequest.setHeader(proxyAuthorizationHeader);
	    }
	    // The retry runs in a new client transaction. It is sent through the dialog when one
	    // exists with a state, so in-dialog routing applies; otherwise it is sent on its own.
	    ClientTransaction ct = sipProvider.getNewClientTransaction(authRequest);
	    if ((dialog != null) && (dialog.getState() != null)) {
		dialog.sendRequest(ct);
	    }
	    else {
		ct.sendRequest();
	    }

	    // INVITE and BYE retries are recorded against the call so that later responses on the new
	    // transaction match the session.
	    if(requestMethod.equals(Request.BYE) ||
	       requestMethod.equals(Request.INVITE)){
		sessionProcess.setSessionStatus(callIdHeader.getCallId(),authRequest,ct);
	    }
	    logger.info(" Resend Request "+requestMethod+" with an authentication header");
	    logger.finest(ct.getRequest().toString());
	}
	catch(Exception e){
	    logger.log(Level.SEVERE,e.getMessage(),e);
	} 
    }

    /**
     * Retransmit timeouts are only logged. Only transaction timeouts change state or notify
     * anyone.
     */
    public void processTimeout(TimeoutEvent timeOutEvent) {
	logger.info("processTimeout");
	if (timeOutEvent.getTimeout().equals(Timeout.RETRANSMIT)) {
	    logger.info("retransmit message");
	}
	String message = "receive a TimeoutEvent ";
	if (timeOutEvent.getTimeout().equals(Timeout.TRANSACTION)) {
	    Request request=null;	    
	    // The request is taken from whichever side of the exchange timed out.
	    if (timeOutEvent.isServerTransaction()) {
		request = timeOutEvent.getServerTransaction().getRequest();
	    }
	    else {
		request = timeOutEvent.getClientTransaction().getRequest();
	    }
	    CallIdHeader callId = (CallIdHeader)request.getHeader("Call-ID");
	    if (request.getMethod().equals(Request.REGISTER)) {
		// REGISTER timeouts act only in states 3, 1 and 4. State 3 reports a failed
		// deregistration, while 1 and 4 report a failed registration with expire -1. Both reset
		// the state to 0; in any other state the timeout is ignored.
		if (registrationProcess.getState() == 3) {
		    logger.info("Timeout event for the deregistration "+callId.getCallId());
		    deregistrationOutcome(false,"receive a Timeout");
		    registrationProcess.setState(0);
		}
		else 
		    if ( (registrationProcess.getState() == 4) ||
			 (registrationProcess.getState() == 1)) {
			logger.info("Timeout event for the registration "+callId.getCallId());
			registrationOutcome(false,callId.getCallId(),-1,message);
			registrationProcess.setState(0);
		    }
	    }
	    else
		if ( (request.getMethod().equals(Request.INVITE)) || request.getMethod().equals(Request.BYE) ) {
		    logger.info("Timeout event for opening the session "+callId.getCallId());
		    // INVITE and BYE timeouts are passed on with the method and Call-ID; timeouts for
		    // other methods are ignored.
		    sessionProcess.processTimeout(request.getMethod(), callId.getCallId());
		}
	    
	}
    }

    /**
     * I/O errors reported by the stack are ignored.
     */
    public void processIOException(IOExceptionEvent ioEvent) {
    }
    
    /**
     * Transaction end events are ignored.
     */
    public void processTransactionTerminated(TransactionTerminatedEvent ttEvent){
    }
    
    /**
     * Dialog end events are ignored.
     */
    public void processDialogTerminated(DialogTerminatedEvent dtEvent){
    }
    
    // to the Asig listener
    void registrationOutcome(boolean result,
			     String registrationId,
			     int expire,
			     String message) {
	// After a successful registration with presence on, the agent subscribes to every buddy right
	// after the listener has been told.
	AsigRegistrationResult registrationResult = new AsigRegistrationResult(expire,result,registrationId);
	registrationResult.setMessage(message);
	logger.info("registrationOutcome:\n Result:"+result+"\nID:"+registrationId);

	logger.finest("notifyRegistrationResult("+registrationResult+")");
	asigListener.notifyRegistrationResult(registrationResult);
	if ( isPresence && result ) {
	    // Subscribe to all buddies
	    presenceManager.subscribeToAllBuddies(-1);
	}
    }

    void deregistrationOutcome(boolean result,
			       String message) {
	// Only the result flag reaches the listener; the message is not passed on.
	logger.info("deregistrationOutcome\n Result:"+result);
	asigListener.notifyDeregistrationResult(result);
    }    

 
    void sessionEstablish(boolean result,
			  String callId,
			  String remoteSipURI,
			  String message,
			  AsigConnectionCharacteristics connInfo) {
	// The event carries the setup flag, call ID, remote URI and message.
	AsigSessionEstablishResultEvent sere = new AsigSessionEstablishResultEvent();
	sere.setSetupFlag(result);
	sere.setSessionId(callId);
	sere.setRemoteSipURI(remoteSipURI);
	sere.setMessage(message);

	logger.info("sessionEstablish\n Result:"+result+"\n ID:"+callId);

	logger.finest("notifySessionEvent("+sere+")");
	asigListener.notifySessionEvent(sere);
    }

    void sessionModification(String callId,
			     String remoteSipURI,
			     AsigConnectionCharacteristics connInfo) {
	// Reports new connection characteristics for an existing session.
	AsigSessionModificationResultEvent smre = new AsigSessionModificationResultEvent();
	smre.setConnectionCharacteristics(connInfo);
	smre.setRemoteSipURI(remoteSipURI);
	smre.setSessionId(callId);

	logger.info("sessionModification\n ID:"+callId);

	logger.finest("notifySessionEvent("+smre+")");
	asigListener.notifySessionEvent(smre);

    }

    AsigSessionProgressResult sessionProgress(String callId,
				              AsigConnectionCharacteristics connInfo) {
	// The empty result created here is replaced by the listener's reply. That reply must be an
	// AsigSessionProgressResult or null, or the cast throws ClassCastException.
	AsigSessionProgressResult spr = new AsigSessionProgressResult();
	AsigSessionProgressEvent spe = new AsigSessionProgressEvent();
	spe.setSessionId(callId);
	spe.setConnectionCharacteristics(connInfo);

	logger.info("sessionProgress\n ID:"+callId);

	logger.finest("notifySessionEvent("+spe+")");
	spr = (AsigSessionProgressResult)asigListener.notifySessionEvent(spe);
	logger.finest(""+spr);

	return spr;
    }

    void sessionRelease(boolean result,
			String callId,
			String remoteSipURI,
			String message) {
	// The event carries the release flag, call ID, remote URI and message.
	AsigSessionCloseResultEvent scre = new AsigSessionCloseResultEvent();
	scre.setReleaseFlag(result);
	scre.setSessionId(callId);
	scre.setRemoteSipURI(remoteSipURI);
	scre.setMessage(message);

	logger.info("sessionRelease\n Result: "+result+"\n ID:"+callId);

	logger.finest("notifySessionEvent("+scre+")");
	asigListener.notifySessionEvent(scre);
    }

    AsigSessionRingingResult sessionRinging(String callId,
					    String callerURI,
					    boolean reInvite,
					    boolean alertUser,
					    AsigConnectionCharacteristics callerConnInfo) {
	// The reInvite and alertUser flags are copied unchanged onto the event.
	AsigSessionRingingEvent sre = new AsigSessionRingingEvent();
	sre.setSessionId(callId);
	sre.setCallerLogin(callerURI);
	sre.setReInvite(reInvite);
	sre.setAlertUser(alertUser);
	sre.setConnectionCharacteristics(callerConnInfo);

	logger.info("sessionRinging\n Caller: "+callerURI);

	logger.finest(sre.toString());
	// The listener's reply is cast to AsigSessionRingingResult and returned to the caller.
	AsigSessionRingingResult srr = (AsigSessionRingingResult)asigListener.notifySessionEvent(sre);
	logger.finest(""+srr);
	return srr;
    }

    void sessionCanceled(String callId) {
	// Tells the listener that the session with this call ID was canceled.
	AsigSessionCanceledResultEvent scre = new AsigSessionCanceledResultEvent();
	scre.setSessionId(callId);

	logger.info("sessionCanceled\n ID:"+callId);

	logger.finest(scre.toString());
	asigListener.notifySessionEvent(scre);
    }
    
    void sessionUpdate(String callId,
		       AsigConnectionCharacteristics connInfo) {
	// Tells the listener about an update, with the new connection characteristics.
	AsigSessionUpdateEvent scue = new AsigSessionUpdateEvent();
	scue.setSessionId(callId);
	scue.setConnectionCharacteristics(connInfo);

	logger.info("sessionUpdate\n ID:"+callId);

	logger.finest(scue.toString());
	asigListener.notifySessionEvent(scue);
    }

    //////////////////////////////////////////////////////
    // application  initialization 
    // creates the Sip stack
    //////////////////////////////////////////////////////
    public void start(String pathLog, String serverLogFile, String debugLogFile) throws Exception  {
	// Steps run in order: factories, stack properties, stack, listening point, provider, then
	// listener registration. Messages can be built or received only after this returns.
	Properties properties = new Properties();
	SipStack sipStack = null;
	sipProvider = null;

	
	// create the sip SipFactory singleton
	SipFactory sipFactory = SipFactory.getInstance();
	// "gov.nist" selects the NIST implementation of JAIN SIP, whose stack properties are set
	// below.
	sipFactory.setPathName("gov.nist");
	headerFactory = sipFactory.createHeaderFactory();
	addressFactory = sipFactory.createAddressFactory();
	messageFactory = sipFactory.createMessageFactory();

	// create the sip stack
	properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
	// pathLog is joined by plain concatenation, so it needs its own trailing separator, for
	// example "logs/" plus "server.log".
	if (serverLogFile != null) {
	    serverLogFile = pathLog + serverLogFile;
	    properties.setProperty("gov.nist.javax.sip.SERVER_LOG", serverLogFile);
	    properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "16");
	}
	
	// The stack name includes the host port, for example port 5060 gives "asig5060", so agents on
	// different ports get different names.
	properties.setProperty("javax.sip.STACK_NAME", "asig"+asigUASettings.getHostPort());
	
	// Sends outgoing requests through the registrar as "host:port/transport", for example
	// "host:5060/udp".
	properties.setProperty("javax.sip.OUTBOUND_PROXY", asigUASettings.getRegistrarLocation()+":"+asigUASettings.getRegistrarPort()+"/"+asigUASettings.getTransportProtocol());
	
	// Trace level starts at 0, becomes 16 with a server log, and 32 with a debug log, which wins
	// when both are given. A debug log path is always set, defaulting to "jainSipDebug.log" under
	// pathLog.
	if (debugLogFile != null) {
	    debugLogFile = pathLog + debugLogFile;
	    properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "32");
	}
	else
	    debugLogFile = pathLog + "jainSipDebug.log";
	properties.setProperty("gov.nist.javax.sip.DEBUG_LOG", debugLogFile);
	
        properties.setProperty("gov.nist.javax.sip.LOG_MESSAGE_CONTENT", "true");

	sipStack = sipFactory.createSipStack(properties);
	
	// listening point
	ListeningPoint lp = sipStack.createListeningPoint(asigUASettings.getHostAddress(),
                                                          asigUASettings.getHostPort(),
                                                          asigUASettings.getTransportProtocol());

	// makes the sip provider attached to the listening point and the local host
	sipProvider = sipStack.createSipProvider(lp);
	// Adding this object as listener is what routes the stack's events to processRequest,
	// processResponse and processTimeout.
	sipProvider.addSipListener(this);
	
	logger.info ("Asig user agent started\n"+
		     " SipStack:"+sipStack+"\n"+
		     " ListeningPoint:"+lp+"\n"+
		     " SipProvider:"+sipProvider); 
    }

    /**
     * Returns the settings passed to the constructor.
     */
    public AsigUASettings getAsigUASettings() {
	return asigUASettings;
    }


}
