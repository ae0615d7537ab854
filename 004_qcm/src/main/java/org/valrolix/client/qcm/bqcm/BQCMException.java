/*
 * Checked exception raised by this package's helpers. The constructor taking only a cause fills in
 * the fixed message "Internal error".
 */
package org.valrolix.client.qcm.bqcm;

public class BQCMException extends Exception {

	private static final long serialVersionUID = -5414560393603617447L;
	
	private static final String DEFAULT_MESSAGE = "Internal error";

	public BQCMException() {
		super();
	}

	public BQCMException(String message) {
		super(message);
	}

	public BQCMException(String message, Throwable cause) {
		super(message, cause);
	}

	public BQCMException(Throwable cause) {
		super(DEFAULT_MESSAGE, cause);
	}
}
