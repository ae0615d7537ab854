/*
 * Checked exception whose four constructors pass an optional message and cause straight to the
 * matching Exception constructors.
 */
package ch.cydarel.iam.mcast.router.p2p.filter;

public class PeerDisconnectedException extends Exception {

    public PeerDisconnectedException() {
        super();
    }

    public PeerDisconnectedException(String message) {
        super(message);
    }

    public PeerDisconnectedException(String message, Throwable cause) {
        super(message, cause);
    }

    public PeerDisconnectedException(Throwable cause) {
        super(cause);
    }

}
