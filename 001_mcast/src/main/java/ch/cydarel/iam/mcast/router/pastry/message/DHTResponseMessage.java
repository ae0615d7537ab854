package ch.cydarel.iam.mcast.router.pastry.message;

/**
 * Marker Interface for all <b>Response</b> Messages via the DHT
 */
public abstract class DHTResponseMessage extends DHTMessage {

	/**
	 * @return the priority of this kind of response.
	 */
	public abstract int getPriority();
}
