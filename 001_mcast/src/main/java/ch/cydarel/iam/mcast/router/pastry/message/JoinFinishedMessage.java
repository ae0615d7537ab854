/*
 * Response the group master sends when the peer that bootstrapped a group reports it has joined,
 * ending that peer's join.
 */
package ch.cydarel.iam.mcast.router.pastry.message;

import java.net.InetAddress;

public class JoinFinishedMessage extends DHTResponseMessage {
	
	private final InetAddress group;

	public JoinFinishedMessage(InetAddress group) {
		this.group = group;
	}
	
	public InetAddress getGroup() {
		return group;
	}
	

	@Override
	public int getPriority() {
		return 0;
	}
	
	@Override
	public String toString() {
		return "JoinFinished(Group:"+group.getHostAddress()+")";
	}
}
