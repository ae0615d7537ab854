package org.valrolix.client.qcm.bqcm;

import org.valrolix.common.ConnectionCharacteristics;

/*
 * SessionInfoHolder
 * Hold the information about the session which is being processed by BQCM:
 * - the remote user name
 * - the session id
 * - the connection characteristics
 * - the error message
 */
public class SessionInfoHolder {
    /**
     * Null until an error is recorded.
     */
    private String errorMessage;
    /**
     * Two separate ids: the ValroLix session id and sessionId. Setting one never updates the other.
     */
    private String valrolixSessionId;
    private String sessionId;
    private String remoteUser;
    private ConnectionCharacteristics connectionCharacteristics;
    /**
     * Starts false and changes only through setReservationClosed.
     */
    private boolean reservationClosed = false;
    public String getSessionId() {
        return sessionId;
    }
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    public ConnectionCharacteristics getConnectionCharacteristics() {
        return connectionCharacteristics;
    }
    public void setConnectionCharacteristics(
            ConnectionCharacteristics connectionCharacteristics) {
        this.connectionCharacteristics = connectionCharacteristics;
    }
    public String getRemoteUser() {
        return remoteUser;
    }
    public void setRemoteUser(String remoteUser) {
        this.remoteUser = remoteUser;
    }
    public String getValrolixSessionId() {
        return valrolixSessionId;
    }
    public void setValrolixSessionId(String valrolixSessionId) {
        this.valrolixSessionId = valrolixSessionId;
    }
    public String getErrorMessage() {
        return errorMessage;
    }
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
	public boolean isReservationClosed() {
		return reservationClosed;
	}
	public void setReservationClosed(boolean reservationClosed) {
		this.reservationClosed = reservationClosed;
	}
}
