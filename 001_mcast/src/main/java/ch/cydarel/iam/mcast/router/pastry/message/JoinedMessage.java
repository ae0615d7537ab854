package ch.cydarel.iam.mcast.router.pastry.message;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import rice.p2p.commonapi.Id;

/**
 * On the master, PeerState records the endpoint as active and answers a bootstrapping peer that
 * its join is finished, others with the active peers; with a back-off only when no state exists.
 */
public class JoinedMessage extends DHTMessage {
	private final InetAddress group;
	private final InetSocketAddress endpoint;
	private final Id sender;
	
	public JoinedMessage(Id sender, InetAddress group, InetSocketAddress endpoint) {
		this.sender = sender;
		this.group = group;
		this.endpoint = endpoint;
	}

	public InetAddress getGroup() {
		return group;
	}
	
	public InetSocketAddress getEndpoint() {
		return endpoint;
	}
	
	public int getPriority() {
		return 0;
	}
	
	public Id getSender() {
		return sender;
	}
	
	@Override
	public String toString() {
		return "Joined(Group:"+group.getHostAddress()+" endpoint "+endpoint+" from "+sender.toStringFull()+")";
	}
}
