package org.valrolix.client.asig;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.valrolix.client.asig.presence.PresenceManager;
import org.valrolix.client.asig.sdp.AsigConnectionCharacteristics;

/**
 * 
 * -l'utilisateur peut demander :<br>
 * - l'enregistrement aupres de son proxy registrar<br>
 * - la desactivation de son enregistrement au proxy registrar, <br>
 * - demander l'etablissement d'une session , <br>
 * - la rupture d'une session.<br>
 * -l'utilisateur peut recuperer les informations representant les parametres de connexion (protocole de transport, adresse et port) <br>
 * - il peut initialiser cette classe avec les caracteristiques de configuration du client SIP :<br>
 * 	   -l'adresse ip et le port sip d'acces du client SIP sur le proxy.<br>
 *     -l'adresse du proxy registrar, le port d'ecoute du proxy et le   protocole de transport (udp ou tcp).<br>
 *     
 *  Si l'un de ses parametres n'est pas initialise des valeurs par defaut sont utilisees 
 *  (ip: adresse de la machine locale, port:5086, port du proxy:5060, protocole:udp ; l'adresse du registrar est obligatoire).
 */
public class Asig implements IAsig {

	  /**
	   * Shared by all instances; failures during init and registration are reported here rather
	   * than thrown to the caller.
	   */
	  private static Logger logger = Logger.getLogger(Asig.class.getName());
	  
	  /**
	   * Defaults used by initAsigParameter when the matching property is absent.
	   */
	  private static final String DEFAULT_PROTOCOL = "udp";
	  private static final int DEFAULT_PORT = 5086;
	  private static final int DEFAULT_PROXY_PORT = 5060;
	  /**
	   * use for the SIP UserAgetn (UA)
	   */
	  private AsigUserAgent asigUA;
	/**
	 * former of the AsigUserAgent
	 */
	private AsigUASettings asigUASettings =new AsigUASettings();
	
	/**
	 * These three are null until initAsig has run, so every other public method needs initAsig to
	 * be called first.
	 */
	private RegistrationProcess regProcess;
	private SessionProcess sessionProcess;
	private PresenceManager presenceManager;
	
	/**
	 * Both flags are set only by initAsigParameter. If it throws, they keep the Java default of
	 * false.
	 */
	private boolean autoRefreshRegistration;
	private boolean isPresence;

	/**
	 * First Asig methods that have to be called before to use other methods
     * Initialize the Asig with the configuration parameters
	 */
	public void initAsig(Properties asigProperties,AsigListener asigListener) throws AsigException {	
		// set the Asig parameters according to the file
		try{
		 // An AsigException here is logged and handed to the caller: no user agent is built.
		 initAsigParameter(asigProperties);
		}
		catch (AsigException asigException) {
			logger.log(Level.SEVERE,asigException.getMessage(),asigException); 
			throw asigException;
		} 
		//create an AsigUserAgent 
		asigUA = new AsigUserAgent(asigListener,isPresence,asigUASettings);
		// A failure to start is logged and handed to the caller as well.
		try {
			String mySipLogPath = asigProperties.getProperty("org.valrolix.asig.SIP_LOG_PATH");
			String mySipLogFile = asigProperties.getProperty("org.valrolix.asig.SIP_LOG_FILE");
			String mySipDebugFile = asigProperties.getProperty("org.valrolix.asig.SIP_DEBUG_FILE");
			// start the user Agent
			asigUA.start(mySipLogPath,mySipLogFile,mySipDebugFile);
		} catch (Exception e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
			throw new AsigException(e.getMessage(), e);
		}
		// Fetched after start, from the same asigUA that was given the listener and settings.
		regProcess = asigUA.getRegistrationProcess();
		sessionProcess = asigUA.getSessionProcess();
		presenceManager = asigUA.getPresenceManager();
	  
	}
	
	/**
	 * Initiate the Asig parameters from the Asig Properties
	 * 
	 * @param asigProperties : the properties that contain the parameters for the Asig and the AsigUserAgent
	 */
	private void initAsigParameter(Properties asigProperties) throws AsigException {
		String registrarAddress = asigProperties.getProperty("org.valrolix.asig.SIP_PROXY_ADDRESS");
		String hostAddress = asigProperties.getProperty("org.valrolix.asig.HOST_ADDRESS");
		String portS = asigProperties.getProperty("org.valrolix.asig.HOST_PORT");
		String proxyPortS = asigProperties.getProperty("org.valrolix.asig.SIP_PROXY_PORT");
		String transportProtocol = asigProperties.getProperty("org.valrolix.asig.TRANSPORT_PROTOCOL");
		String autoRefreshReg = asigProperties.getProperty("org.valrolix.asig.AUTO_REFRESH_REGISTRATION");
		String presence = asigProperties.getProperty("org.valrolix.asig.PRESENCE");
		// A non-numeric HOST_PORT or SIP_PROXY_PORT makes Integer.parseInt throw
		// NumberFormatException. initAsig catches only AsigException, so this escapes to its
		// caller.
		int port;
		int proxyPort;
		
		// The registrar address is the only required property. It is checked before anything is
		// written to asigUASettings.
		if (registrarAddress == null) {
			throw new AsigException("org.valrolix.asig.SIP_PROXY_ADDRESS propertie must be set");
		}
		// set port to default value otherwise
		if (portS != null)
			port = Integer.parseInt(portS);
		else
			port = DEFAULT_PORT;
		// set proxy port to default value otherwise
		if (proxyPortS != null)
			proxyPort = Integer.parseInt(proxyPortS);
		else
			proxyPort = DEFAULT_PROXY_PORT;
		
		// set host address to the local host address otherwise
		if (hostAddress == null) {
			
			   // If the local host cannot be resolved, hostAddress stays null and is stored as
			   // null.
			   try {
				hostAddress = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				logger.log(Level.SEVERE,e.getMessage(),e);
				}
		    }
		// set protocol to default otherwise
		if (transportProtocol == null)
			transportProtocol = DEFAULT_PROTOCOL;
		
		// set autoRefreshRegistration to default otherwise
		if (autoRefreshReg != null && (!autoRefreshReg.equalsIgnoreCase("true")) ) {
           // Any value other than "true", in any case, disables auto refresh, e.g. "yes" disables
           // it. Leaving the property out enables it.
           autoRefreshRegistration = false;
		}else {
           autoRefreshRegistration = true;
		}
		
		// set presence to default otherwise
		if (presence != null && (!presence.equalsIgnoreCase("false")) ) {
			// The reverse rule: any value other than "false" enables presence, e.g. "yes" enables
			// it. Leaving the property out disables it.
			isPresence= true;
		}else {
			isPresence=false;
		}

		// Settings are written only after every value has been resolved, so they are all set
		// together or not at all.
		asigUASettings.setHostAddress(hostAddress);
		asigUASettings.setHostPort(port);
		asigUASettings.setRegistrarLocation(registrarAddress);
		asigUASettings.setRegistrarPort(proxyPort);
		asigUASettings.setTransportProtocol(transportProtocol);
		  
		logger.info("init ASIG paramaters with ASIG properties\n " +
				"local Address:SIP_Port = " + hostAddress+":"+port+"\n " +
				"SIP Proxy Address:SIP_Port = "+ registrarAddress+":"+ proxyPort+"\n "+
				"transport protocol = "+transportProtocol);

	}
	/**
	 * The asig is register as a user.
	 * The aIsUnregistred evenet is send to the asigListener with the result of the registration: success or failure (+ info).
	 * The methode can be called anytime when the Asig is up.
	 * @param sipLogin : the full SIP identity (sip:user@domain.org) of the user
	 * @param sipPasswd : the password of the identity for the authentication challenge
	 * @param serverLocation : the server location ip_address:port of the Registration Proxy (outbound proxy)
	 */	
	public void askRegistration(String sipLogin, String sipPasswd,
			String serverLocation) throws AsigException {
		// -1 asks the registration process for its default expires value.
		askRegistration(sipLogin, sipPasswd, serverLocation, -1);
	}
	/**
	* The asig is register as a user.<br>
	* The aIsUnregistred evenet is send to the asigListener with the result of the registration: success or failure (+ info).<br>
	* The methode can be called anytime when the Asig is up.<br>
	*
	* @param sipLogin : the full SIP identity (sip:user@domain.org) of the user
	* @param sipPasswd : the password of the identity for the authentication challenge
	* @param serverLocation : the server location ip_address:port of the Registration Proxy (outbound proxy)
	* @param expires : The Expires value that the client wishes to be set or -1 if the user wants the default one
	*/	
	public void askRegistration(String sipLogin, String sipPasswd, String serverLocation,int expires) throws AsigException {
		logger.info("register user: "+sipLogin+" (expires = " + expires +")");
		
		// Login and password are stored before the server location is parsed. A bad port below
		// still leaves them replaced. A null login throws NullPointerException inside setLogin.
		asigUASettings.setLogin(sipLogin);
		asigUASettings.setPassword(sipPasswd);

		if (serverLocation != null) {
			// set registrarAdress and finds the server ip address and the server port from the server location
		    int index = serverLocation.indexOf(":");
		    if (index != -1 ){
		    	String serverAddress = serverLocation.substring(0,index);
		    	// A non-numeric port throws NumberFormatException here, after the credentials were
		    	// already changed.
		    	int serverPort = Integer.parseInt(serverLocation.substring(index+1));
		    	asigUASettings.setRegistrarLocation(serverAddress);
		    	asigUASettings.setRegistrarPort(serverPort);
		    }

		    // without a server location the configured SIP proxy is used, which must then be set
		}else if (asigUASettings.getRegistrarLocation()==null) {
		 // After a successful initAsig the registrar location is never null, so this is reached
		 // only when initialisation failed.
		 throw new AsigException("SIP proxy is not configured");	
		} 
		// The auto-refresh choice comes from the properties, not from the caller.
		regProcess.startRegistration(sipLogin,expires,autoRefreshRegistration);
	}

	/**
	 * the asig refresh its registration. The methode doesn't use the current Expires value to calculate the new one.
	 * The methode uses of the default expires value set by the user at the registration
	 */
	public void refreshRegistration() {
		logger.info("refresh the registration for the current user");
		regProcess.refreshRegistration();
	}

	/**
	 * The asig is unregister the user.
	 * @param registrationId : id of the registration to disable sent by the recgistrar when the asig has been registred
	 * @param sipLogin : the full SIP identity (sip:user@domain.org) of the user
	 * @param sipPasswd : the password of the identity for the authentication challenge
	 */
	
	public void askDeregistration(String registrationId, String sipLogin,
			String sipPasswd) throws AsigException {
		logger.info("deregister user "+sipLogin);
	
		// The login must match the registered one exactly, case included. Before any registration
		// getLogin returns null, which matches no login.
		if (!sipLogin.equals(asigUASettings.getLogin())) {
			throw new AsigException("SIP login is different from the registered user"+asigUASettings.getLogin());
		}
		// The password is replaced with the given one without comparing it to the registered one.
		asigUASettings.setLogin(sipLogin);
		asigUASettings.setPassword(sipPasswd);
		
		// Buddies are unsubscribed before deregistering. The 5 second sleep blocks the calling
		// thread for that time.
		if (isPresence){
			 presenceManager.unsubscribeToAllBuddies();
			 try {
	   			Thread.sleep(5000); //to be sure that the unsubscribe requests have been sent by the UA
	   		 } catch (Exception e) {
	   			 logger.log(Level.SEVERE,e.getMessage(),e);
	   		 }
		}
		
		regProcess.startDeregistration(sipLogin);
	}
	
	/** Ask to the AsigUserAgent to send an INVITE request to register as the sipLogin name
	 * to send an INVITING request to the calleeLogin.
	 * 
	 * @param sipLogin : the name used by the USer Agent to register
	 * @param sipPasswd : the passwd of the user used for the registration on the AsigProxy
	 * @param calleeLogin : the name of the remote person (entity) to be contacted
	 * @param connInfo : connection characteristics offered to modify are use at the establishment (SDP content)
	 * @return the sipUrl (the call-layer ID) of the session invited.
	 * @throws AsigException if the user is not registered, the credentials differ, connInfo is null or the callee is the caller
	 */
	
	public String askSessionSetup(String sipLogin, String sipPasswd,
			String calleeLogin, AsigConnectionCharacteristics connInfo) throws AsigException {
		
		String sessionId =null;
		logger.info("start session with "+ calleeLogin );
		logger.finest(""+connInfo);
		// Checked first so the equals calls below never dereference a null login.
		if (asigUASettings.getLogin()==null) {
			throw new AsigException("User must be registered");
		}
		if (!asigUASettings.getLogin().equals(sipLogin)) {
			throw new AsigException("SIP login is different from the registered user ("+asigUASettings.getLogin()+")");
		}
		
		// The password must match the one stored at registration exactly.
		if (!asigUASettings.getPassword().equals(sipPasswd)) {
			throw new AsigException("SIP password is different from the registered user ("+asigUASettings.getLogin()+")");
		}
		
		if (connInfo == null) {
			throw new AsigException("Null AsigConnectionCharacteristics");
		}
		
		// Unlike the login check, the caller and callee are compared ignoring case, e.g. "A@x" and
		// "a@x" count as the same user.
		if (asigUASettings.getLogin().equalsIgnoreCase(calleeLogin )) {
			throw new AsigException("the callee and the caller must be different");
		}
		
		// The returned id is what askSessionRelease and askSessionCancel expect as sessionId.
		sessionId = sessionProcess.sendInviteRequest(sipLogin,calleeLogin,connInfo);
		return sessionId;
	}
	/** Ask to the AsigUserAgent maintaing the session call-layer identified by sessionId 
	 * in the current session list to send a BYE to close the Session.
	 * 
	 * 
	 * @param sessionId : the call-layer ID of the session to close
	 * @param sipLogin : the name used by the USer Agent to register
	 * @param sipPasswd : the passwd of the user used for the registration on the AsigProxy
	 */
	public void askSessionRelease(String sessionId, String sipLogin, String sipPasswd) throws AsigException{
		
		logger.info("close session "+ sessionId );
		// Only the login is checked here. The password is stored as given.
		if (!asigUASettings.getLogin().equals(sipLogin)) {
			throw new AsigException("SIP login is different from the registered user"+asigUASettings.getLogin());
		}
		asigUASettings.setLogin(sipLogin);
		asigUASettings.setPassword(sipPasswd);
		sessionProcess.sendByeRequest(sessionId);
		
	}
	
	
	/**
	 * cancel a session with the session sessionId such as ti cannot be established, otherwise it has no effect
	 * @param sessionId
	 */
	public void askSessionCancel(String sessionId){
		logger.info("cancel session "+ sessionId );
		sessionProcess.sendCancelRequest(sessionId);
	}
	
	/**
	 * to add a new buddy to the buddy list.
	 * A buddy is represented by an sipURI in the form of user@domain or an tel number
	 * If the buddy is already in the buddy List then the buddy is not added
	 * @param buddyURI
	 */
	public void addBuddy(String buddyURI){
		logger.info("add the buddy "+ buddyURI);
		// The only validation is the presence of '@'. A URI without it is logged and dropped, and
		// no exception is thrown.
		if (buddyURI.indexOf("@")==-1){
			logger.warning(" "+buddyURI+" is not a correct Sip URI");
		}else{	
			// The buddy is added before it is subscribed to. A duplicate is neither added again
			// nor resubscribed.
			if (!presenceManager.hasBuddy(buddyURI)) {
				presenceManager.addBuddy(buddyURI);
				presenceManager.subscribeToBuddy(buddyURI);
			}else{
				logger.warning(" the buddy is already in the buddy list");
			}
		}
	}
	
	/**
	 * To remove a buddy from the buddy list.
	 * The buddy is represented as a user@domain URI. It is removed only if present in the list
	 * @param buddyURI
	 */
	public void removeBuddy(String buddyURI){
		logger.info("remove the buddy"+ buddyURI);
		// No presence check is made here. Both calls are made even for an unknown buddy.
		presenceManager.removeBuddy(buddyURI);
		presenceManager.unsuscribeToBuddy(buddyURI);
	}
	
	/**
	 * To set the buddy list that could contains some element with null value string.
	 * If an presence's element is already present in the peer buddy list then it is ignoreed
	 * @param buddyURIs
	 */
	public void setBuddies(Vector buddyURIs){
		logger.info("set the buddy list with the buddy vector "+ buddyURIs);
		this.presenceManager.setBuddies(buddyURIs);
	}
	
	/**
	 * to init the local status of the user at the beginning of its registration
	 * @param sipLogin
	 * @param isOpen
	 * @param subStatus
	 */
	public void initLocalStatus(String sipLogin,boolean isOpen,String subStatus){
		logger.info("init the local status: " +
				"\n open="+isOpen+
				"\n subStatus="+subStatus);
		presenceManager.setLocalSipLogin(sipLogin);
		presenceManager.setLocalStatusToOpen(isOpen);
		presenceManager.setLocalSubStatus(subStatus);
	}
	
	/**
	 * Set the local Status to open or closed according to the considered activity
	 * @param isOpen
	 */
	public void setStatus(boolean isOpen){
		logger.info("set the local status: is open "+isOpen);
		presenceManager.setLocalStatusToOpen(isOpen);
		// Subscribers are notified only after the new status is stored, so they receive the
		// updated value.
		presenceManager.notifyToAllSubscribers();
	}
	
	/**
	 * to set the subStatus and notify it to all subscribers
	 * @param subStatus
	 */
	public void setSubStatus(String subStatus){
		logger.info("set the local subStatus to "+subStatus);
		presenceManager.setLocalSubStatus(subStatus);
		presenceManager.notifyToAllSubscribers();
	}
	
}
