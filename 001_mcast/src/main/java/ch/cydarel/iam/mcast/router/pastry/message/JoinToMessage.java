/*
 * Response the group master sends for an active group, listing the active peers' socket addresses
 * so the asking or newly joined peer can connect to them.
 */
package ch.cydarel.iam.mcast.router.pastry.message;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

public class JoinToMessage extends DHTResponseMessage {
	private final InetAddress group;
	private final List<InetSocketAddress> bootstrapPoints;
	
	public JoinToMessage(InetAddress group, List<InetSocketAddress> bootstrapPoints) {
		this.group = group;
		// Holds the given list without copying, so later changes to that list show up in this
		// message and in toString.
		this.bootstrapPoints = bootstrapPoints;
	}

	public List<InetSocketAddress> getBootstrapPoints() {
		return bootstrapPoints;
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
		return "JoinTo(Group:"+group.getHostAddress()+" bootstraps "+bootstrapPoints+")";
	}
}
