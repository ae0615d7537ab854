package org.valrolix.client.qcm.bqcm;

/*
 * SessionInProgressException
 * Exception thrown to indicate that there are still sessions in progress
 */
public class SessionInProgressException extends BQCMException {
    /**
     * Identical to the value in NotRegisteredException; each class serializes under its own name.
     */
    private static final long serialVersionUID = -2323954429978660781L;
    private static final String DEFAULT_MESSAGE = "There are still session in progress";
    /**
     * Without arguments the default text is the message.
     */
    public SessionInProgressException() {
        super(DEFAULT_MESSAGE);
    }
    /**
     * @param message
     */
    public SessionInProgressException(String message) {
        super(message);
    }
    /**
     * @param cause
     */
    public SessionInProgressException(Throwable cause) {
        // A cause alone still gets the default message, not text taken from the cause.
        super(DEFAULT_MESSAGE, cause);
    }
    /**
     * @param message
     * @param cause
     */
    public SessionInProgressException(String message, Throwable cause) {
        super(message, cause);
    }
}
