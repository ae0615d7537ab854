package org.valrolix.client.qcm.bqcm;

/*
 * NotRegisteredException
 * Exception thrown when the user is not registered to the client
 */
public class NotRegisteredException extends BQCMException {
    /**
     * Identical to the value in SessionInProgressException; each class serializes under its own
     * name.
     */
    private static final long serialVersionUID = -2323954429978660781L;
    private static final String DEFAULT_MESSAGE = "User is not registered";
    public NotRegisteredException() {
        super(DEFAULT_MESSAGE);
    }
    /**
     * @param message
     */
    public NotRegisteredException(String message) {
        super(message);
    }
    /**
     * @param cause
     */
    public NotRegisteredException(Throwable cause) {
        // A cause alone still gets the default message, not text taken from the cause.
        super(DEFAULT_MESSAGE, cause);
    }
    /**
     * @param message
     * @param cause
     */
    public NotRegisteredException(String message, Throwable cause) {
        super(message, cause);
    }
}
