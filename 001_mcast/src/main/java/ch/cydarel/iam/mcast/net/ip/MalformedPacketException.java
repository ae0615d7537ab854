package ch.cydarel.iam.mcast.net.ip;

/**
 * A packet whose bytes can't be parsed, carrying either a cause or a message.
 */
public class MalformedPacketException extends Exception {

	public MalformedPacketException(Throwable t) {
		super(t);
	}

	public MalformedPacketException(String message) {
		super(message);
	}

}
