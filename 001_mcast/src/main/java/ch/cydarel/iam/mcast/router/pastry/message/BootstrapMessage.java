/*
 * Response the group master sends to the first peer asking to join a group it holds no state for,
 * recording that peer as the one bootstrapping the group.
 */
package ch.cydarel.iam.mcast.router.pastry.message;

import java.net.InetAddress;

public class BootstrapMessage extends DHTResponseMessage {
	
	private final InetAddress group;

	public BootstrapMessage(InetAddress group) {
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
		return "Bootstrap(Group:"+group.getHostAddress()+")";
	}
}
