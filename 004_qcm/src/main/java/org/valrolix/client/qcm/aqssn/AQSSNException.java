package org.valrolix.client.qcm.aqssn;

/**
 * Exception used when something has gone bad during an AQSSN call
 */
public class AQSSNException extends Exception {
    /**
     * Fixed so that serialized instances stay compatible between builds.
     */
    private static final long serialVersionUID = -5296640277903631843L;
    private static final String DEFAULT_MESSAGE = "Internal error";

    /**
     *  Default constructor
     */
    public AQSSNException()
    {
        super();
    }

    /**
     * Constructor with detail message
     *
     * @param  message  the details in English to be transmitted to the client
     */
    public AQSSNException( String message )
    {
        super( message );
    }

    /**
     * Constructor with detail message and cause
     *
     * @param  message  the details in English to be transmitted to the client
     * @param  cause    the cause of the exception
     */
    public AQSSNException( String message, Throwable cause )
    {
        super( message, cause );
    }

    /**
     * Constructor with cause
     *
     * @param  cause    the cause of the exception
     */
    public AQSSNException( Throwable cause )
    {
        // Only a cause is known here, so the fixed generic message is used and getMessage() never
        // returns null.
        super( DEFAULT_MESSAGE, cause );
    }
}
