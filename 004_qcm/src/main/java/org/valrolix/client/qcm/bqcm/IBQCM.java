package org.valrolix.client.qcm.bqcm;

import java.util.List;

import org.valrolix.common.ConnectionCharacteristics;
import org.valrolix.common.QoSAnswer;
import org.valrolix.common.QoSRequest;

/**
 * Interface of the BQCM
 *
 */
public interface IBQCM {

	/**
	 * Registers the user
	 * 
	 * @param login
	 * @param password
	 * @throws BQCMException 
	 * @throws AlreadyRegisteredException 
	 */
	public abstract void registerUser(String login, String password)
		throws AlreadyRegisteredException, BQCMException;

	/**
	 * Registers the user, specifying local ip, local port
	 * 
	 * @param login
	 * @param password
	 * @param ip
	 * @param port
	 * 
	 * @throws BQCMException 
	 * @throws AlreadyRegisteredException 
	 */
	public abstract void registerUser(String login, String password, String ip, String port)
		throws AlreadyRegisteredException, BQCMException;

	/**
	 * Cancels the registration
	 * 
	 * @throws BQCMException 
	 */
	public abstract void deregisterUser() throws BQCMException;

	/**
	 * Forcefully cancels registration
	 * 
	 * @throws BQCMException 
	 */
	public abstract void forceDeregisterUser() throws BQCMException;

	/**
	 * Establishes a session with a sessionId
	 * 
	 * @param sessionId
	 * @param connInfo
	 * @throws BQCMException
	 */
	public abstract void establishSession(String sessionId, ConnectionCharacteristics connInfo)
		throws BQCMException;

	/**
	 * Establishes a session to callee; a session id is generated dynamically
	 * 
	 * @param calleeId
	 * @param connInfo
	 * @return
	 * @throws BQCMException
	 */
	public abstract String establishSessionWithId(String calleeId, ConnectionCharacteristics connInfo)
		throws BQCMException;
	
	
	/**
	 * Closes a session
	 * 
	 * @param sessionId
	 * @throws BQCMException
	 */
	public abstract void closeSession(String sessionId) throws BQCMException;

	/**
	 * Specifies a listener in order to be able to get callbacks notifications
	 * 
	 * @param listener
	 */
	public abstract void setQcmListener(QCMListener listener);
	
	/**
	 * User asks to make a reservation
	 * 
	 * @param sessionId
	 * @param calleeId
	 * @param connInfo
	 * @return
	 */
	public abstract ReservedConnectionCharacteristics performReservation(String sessionId, String calleeId, ConnectionCharacteristics connInfo) 
		throws BQCMException;
	
	/**
	 * Overload that takes an already built QoSRequest and returns the QoSAnswer itself instead of
	 * ReservedConnectionCharacteristics.
	 */
	public abstract QoSAnswer performReservation(QoSRequest request) throws BQCMException;
	
	/**
	 * Takes a media list besides the session and reservation ids; the signature does not fix the
	 * list's element type.
	 */
	public abstract void closeReservation(String sessionId, String reservationId, List mediaList) throws BQCMException;
	
	/**
	 * Same close without a media list.
	 */
	public abstract void closeReservation(String sessionId, String reservationId) throws BQCMException;
		
}
