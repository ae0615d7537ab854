package org.valrolix.client.qcm.bqcm;

/**
 * This exception is thrown every time the user is not already in a session
 * with some other host
 * 
 *
 */
public class NotInSessionException extends BQCMException {

	/**
	 * A fixed serialVersionUID keeps the serialized form compatible while the class is unchanged.
	 */
	private static final long serialVersionUID = -1501960938180226098L;
	private static final String DEFAULT_MESSAGE = "User is not currently in session";

	public NotInSessionException() {
		super(DEFAULT_MESSAGE);
	}

	/**
	 * @param message
	 */
	public NotInSessionException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public NotInSessionException(Throwable cause) {
		// The default message is used even when a cause is given, instead of the cause's text.
		super(DEFAULT_MESSAGE, cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public NotInSessionException(String message, Throwable cause) {
		super(message, cause);
	}

}
