package ch.cydarel.iam.mcast.core.java;

import ch.cydarel.iam.mcast.core.MulticastRoutingDestination;

import java.nio.ByteBuffer;

/**
 * Routing destination of the Java implementation, adding the ability to send
 * raw IPv4 packets.
 */
public interface JavaMulticastRoutingDestination extends
		MulticastRoutingDestination {

	/**
	 * Sends this buffer to the destination.
	 * 
	 * @param buffer
	 *            the buffer to send
	 * @param priority
	 *            the link priority
	 */
	public void sendRawIPV4Packet(ByteBuffer buffer, int priority);
}
