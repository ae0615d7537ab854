package org.valrolix.client.qcm.bqcm;

import java.util.HashMap;
import java.util.Map;

/**
 * QCM state holder
 * 
 *
 */
public class BQCMStateHolder {

	/**
	 * If registered, the info about the registration. Null if not registered.
	 */
	private RegistrationInfoHolder registrationInfo;
	
	/**
	 * If registered, it contains the current sessions the user has with other users
	 */
	private Map sessionMap;
	
	/**
	 * Starts unregistered with an empty session map, the same state reset() restores.
	 */
	public BQCMStateHolder() {
		registrationInfo = null;
		sessionMap = new HashMap();
	}
	
	public boolean isRegistered() {
		return registrationInfo != null;
	}
	
	public boolean isSessionEstablished(String sessionId) {
		// A session counts as established only when its id maps to a non-null value, so a key
		// stored with null counts as absent.
		return sessionMap.get(sessionId) != null;
	}
	
	public void reset() {
		registrationInfo = null;
		// A new map replaces the old one instead of clearing it, so a map obtained earlier from
		// getSessionMap keeps its entries.
		sessionMap = new HashMap();
	}

	/**
	 * @return the registrationInfo
	 */
	public RegistrationInfoHolder getRegistrationInfo() {
		return registrationInfo;
	}

	/**
	 * @param registrationInfo the registrationInfo to set
	 */
	public void setRegistrationInfo(RegistrationInfoHolder registrationInfo) {
		this.registrationInfo = registrationInfo;
	}

	/**
	 * @return the sessionMap
	 */
	public Map getSessionMap() {
		return sessionMap;
	}

	/**
	 * @param sessionMap the sessionMap to set
	 */
	public void setSessionMap(Map sessionMap) {
		this.sessionMap = sessionMap;
	}
	
	
}
