/*
 * Checked exception the message and object parsers throw when the bytes in a buffer do not form a
 * valid message or object.
 */
package ch.cydarel.iam.mcast.router.p2p.message;

public class MalformedP2PMessageException extends Exception {

    public MalformedP2PMessageException() {
        super();
    }

    public MalformedP2PMessageException(String message) {
        super(message);
    }

    public MalformedP2PMessageException(Throwable cause) {
        super(cause);
    }

    public MalformedP2PMessageException(String message, Throwable cause) {
        super(message, cause);
    }
}
