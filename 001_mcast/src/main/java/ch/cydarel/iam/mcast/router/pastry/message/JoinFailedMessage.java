/*
 * Reports a failed join for a group together with the sender's Id; PeerState.processMessage takes
 * no action on it, as it handles only join requests and joined reports.
 */
package ch.cydarel.iam.mcast.router.pastry.message;

import java.net.InetAddress;

import rice.p2p.commonapi.Id;

public class JoinFailedMessage extends DHTMessage {
	private final InetAddress group;
	private final Id sender;
	
	public JoinFailedMessage(Id sender, InetAddress group) {
		this.sender = sender;
		this.group = group;
	}

	public InetAddress getGroup() {
		return group;
	}
	
	public int getPriority() {
		return 0;
	}
	
	public Id getSender() {
		return sender;
	}
	
	@Override
	public String toString() {
		// Group and sender must be non-null here, since both are dereferenced.
		return "JoinFailed(Group:"+group.getHostAddress()+" from "+sender.toStringFull()+")";
	}
}
