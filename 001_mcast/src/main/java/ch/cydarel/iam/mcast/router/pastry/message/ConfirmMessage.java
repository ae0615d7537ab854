/*
 * Carries a group and the sending peer's Id through the DHT; PeerState.processMessage takes no
 * action on it, as it handles only join requests and joined reports.
 */
package ch.cydarel.iam.mcast.router.pastry.message;

import java.net.InetAddress;

import rice.p2p.commonapi.Id;

public class ConfirmMessage extends DHTMessage {
	private final InetAddress group;
	private final Id sender;
	
	public ConfirmMessage(Id sender, InetAddress group) {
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
		return "Confirm(Group:"+group.getHostAddress()+" from "+sender.toStringFull()+")";
	}
}
