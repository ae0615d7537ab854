package ch.cydarel.iam.mcast.router.pastry.message;

import java.net.InetAddress;

import rice.p2p.commonapi.Message;

/**
 * Marker Interface for all messages being routed through the DHT
 */
public abstract class DHTMessage implements Message {

	/**
	 * @return the group which is managed by an instance of this message
	 */
	public abstract InetAddress getGroup();
}
