/*
 * Checked exception thrown by QCM.getBQCM when ASIG initialization fails, carrying the original
 * exception as its cause. Each constructor passes its arguments straight to the matching Exception
 * constructor.
 */
package org.valrolix.client.qcm;

public class QCMInitializationException extends Exception {

    private static final long serialVersionUID = 220009949122994205L;

    /**
     * @see Exception#Exception()
     */
    public QCMInitializationException() {
        super();
    }

    /**
     * @see Exception#Exception(String)
     */
    public QCMInitializationException(String message) {
        super(message);
    }

    /**
     * @see Exception#Exception(Throwable cause)
     */
    public QCMInitializationException(Throwable cause) {
        super(cause);
    }

    /**
     * @see Exception#Exception(String, Throwable cause)
     */
    public QCMInitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
