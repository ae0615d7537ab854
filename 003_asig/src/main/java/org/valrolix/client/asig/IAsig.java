package org.valrolix.client.asig;

import java.util.Properties;
import java.util.Vector;

import org.valrolix.client.asig.sdp.AsigConnectionCharacteristics;

/**
 * -l'utilisateur peut demander :<br>
 * - l'enregistrement aupres de son proxy registrar<br>
 * - la desactivation de son enregistrement au proxy registrar, <br>
 * - demander l'etablissement d'une session , <br>
 * - la rupture d'une session.<br>
 * -l'utilisateur peut recuperer les informations representant les parametres de connexion (protocole de transport, adresse et port) <br>
 * - il peut initialiser cette classe avec les caracteristiques de configuration du client SIP :<br>
 * 	   -l'adresse ip et le port sip d'acces du client SIP sur le proxy.<br>
 *     -l'adresse du proxy registrar, le port d'ecoute du proxy et le   protocole de transport (udp ou tcp).<br>
 */
public interface IAsig {
	
	/**
	 * Ask the registration of a user according to its login and passwd with the default expire value.
	 */	
	public void askRegistration(String sipLogin, String sipPasswd,String serverLocation) throws AsigException;
	
	/**
	 * Ask the registration of a user according to its login and passwd with a specific expire value.
	 */	
	public void askRegistration(String sipLogin, String sipPasswd,String serverLocation, int expires) throws AsigException;

	
	/**
	 * Ask the Asig to refresh its registration
	 */
	public void refreshRegistration();
	
	/**
	 * if the identification is right then the deregistration is performed. 
	 * This methods is use only if the Asig is register in order to free the allocated resource on the registrar component
	 * @param loginCallerId : the sip Login user name of the user that have registered and want to deregister
	 * @param passwdCallerId : the asociated password for the register user 
	 */
	public void askDeregistration(String registrationId, String loginCallerId, String passwdCallerId)throws AsigException;
	
	/** Ask to the AsigUserAgent to send an INVITE request to register as the sipLogin name
	 * to send an INVITING request to the calleeLogin.
	 * 
	 * @param sipLogin : the name used by the USer Agent to register
	 * @param sipPasswd : the passwd of the user used for the registration on the AsigProxy
	 * @param calleeLogin : the name of the remote person (entity) to be contacted
	 * @param connInfo : connection characteristics offered to modify are use at the establishment (SDP content)
	 * @return the sipUrl (the call-layer ID) of the session invited.
	 */
	public String askSessionSetup(String sipLogin, String sipPasswd,
			String calleeLogin, AsigConnectionCharacteristics connInfo) throws AsigException;
	
	/** Ask to the AsigUserAgent maintaing the session call-layer identified by sessionId 
	 * in the current session list to send a BYE to close the Session.
	 * 
	 * 
	 * @param sessionId : the call-layer ID of the session to close
	 * @param sipLogin : the name used by the USer Agent to register
	 * @param sipPasswd : the passwd of the user used for the registration on the AsigProxy
	 */
	public void askSessionRelease(String sessionId, String sipLogin, String sipPasswd) throws AsigException;
	
	/**
	 * cancel a session with the session sessionId such as ti cannot be established, otherwise it has no effect
	 * @param sessionId
	 */
	public void askSessionCancel(String sessionId);
	
	
	/**
	 * to add a new buddy to the buddy list.<br>
	 * A buddy is represented by an sipURI in the form of user@domain or an tel number<br>
	 * If the buddy is already in the buddy List then the buddy is not added<br>
	 * @param buddyURI
	 */
	public void addBuddy(String buddyURI);
	
	/**
	 * To remove a buddy from the buddy list.<br>
	 * The buddy is represented as a user@domain URI. It is removed only if present in the list<br>
	 * @param buddyURI
	 */
	public void removeBuddy(String buddyURI);
	
	/**
	 * To set the buddy list that could contains some element with null value string.<br>
	 * If an presence's element is already present in the peer buddy list then it is ignoreed<br>
	 * @param buddyURIs
	 */
	public void setBuddies(Vector buddyURIs);
	
	/**
	 * to init the local status of the user at the beginning of its registration
	 * @param sipLogin
	 * @param isOpen
	 * @param subStatus
	 */
	public void initLocalStatus(String sipLogin,boolean isOpen,String subStatus);
	
	/**
	 * Set the local Status to open or closed according to the considered activity
	 * @param isOpen
	 */
	public void setStatus(boolean isOpen);
	
	/**
	 * to set the subStatus
	 * @param subStatus
	 */
	public void setSubStatus(String subStatus);
	
	/**
	 * First Asig methods that have to be called before to use other methods
     * Initialize the Asig with the configuration parameters
	 * @throws AsigException when a required parameter is missing or the user agent does not start
	 */
	public void initAsig(Properties asigPropertiesFile,AsigListener asigListener) throws AsigException;
	
}
