/*
 * Reports that a peer's socket endpoint has left a group, carrying the same sender, group and
 * endpoint as JoinedMessage; PeerState.processMessage takes no action on it.
 */
package ch.cydarel.iam.mcast.router.pastry.message;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import rice.p2p.commonapi.Id;

public class LeftMessage extends DHTMessage {
	private final InetAddress group;
	private final Id sender;
	private final InetSocketAddress endpoint;

	public Id getSender() {
		return sender;
	}
	
	public LeftMessage(Id sender, InetAddress group, InetSocketAddress endpoint) {
		this.sender = sender;
		this.group = group;
		this.endpoint = endpoint;
	}

	public InetAddress getGroup() {
		return group;
	}
	
	public int getPriority() {
		return 0;
	}

	public InetSocketAddress getEndpoint() {
		return endpoint;
	}
	
	@Override
	public String toString() {
		// Group and sender must be non-null, since getHostAddress and toStringFull are called on
		// them; a null endpoint prints as null.
		return "Left(Group:"+group.getHostAddress()+" endpoint "+endpoint+" from "+sender.toStringFull()+")";
	}
}
