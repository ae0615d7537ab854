/*
 * Request a peer sends to join a group; only the group's master acts on it, answering Bootstrap
 * for an unknown group, BackOff while bootstrapping, or JoinTo once active.
 */
package ch.cydarel.iam.mcast.router.pastry.message;

import java.net.InetAddress;

import rice.p2p.commonapi.Id;

public class WantToJoinMessage extends DHTMessage {
	private final InetAddress group;
	private final Id sender;
	
	public WantToJoinMessage(Id sender, InetAddress group) {
		this.sender = sender;
		this.group = group;
	}
	
	public InetAddress getGroup() {
		return group;
	}
	
	public Id getSender() {
		return sender;
	}
	
	public int getPriority() {
		return 0;
	}
	
	@Override
	public String toString() {
		return "WantToJoin(Group:"+group.getHostAddress()+" from "+sender.toStringFull()+")";
	}
}
