package org.valrolix.client.qcm.aqssn;

import java.util.List;

import org.valrolix.common.QoSAnswer;
import org.valrolix.common.QoSRequest;

/**
 * Interface for QoS Management API.
 */
public interface IAQSSN
{
    /**
     * Send a QoS reservation request
     *
     * @param request the request
     * @param sessionDuration the session duration
     *
     * @return the qos answer (session Identifier + set of data streams)
     */
    public QoSAnswer performReservation( QoSRequest request, int sessionDuration ) throws AQSSNException;

    /**
     * Send a modify reservation request
     *
     * @param login the login
     * @param password the password
     * @param applicationType  the application type
     * @param sessionId the session Identifier
     * @param newSessionDuration  the new session Duration
     */
    public void modifyReservation( String login, String password, String applicationType, String sessionId, int newSessionDuration ) throws AQSSNException;

    /**
     * Send a stop reservation request
     *
     * @param login the login
     * @param password the password
     * @param applicationType  the application type
     * @param sessionId the session Identifier
     * @param listToRemove the list of flow identifiers to stop
     */
    public void stopReservation( String login, String password, String applicationType, String sessionId, List listToRemove ) throws AQSSNException;

    /**
     * Send a stop reservation request
     *
     * @param login the login
     * @param password the password
     * @param applicationType  the application type
     * @param sessionId the session Identifier
     */
    public void stopReservation( String login, String password, String applicationType, String sessionId ) throws AQSSNException;
}
