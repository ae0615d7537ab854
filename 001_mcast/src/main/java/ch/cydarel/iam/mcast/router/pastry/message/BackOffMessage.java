/*
 * Response that a group's master sends to tell a peer to wait, either while the group is still
 * bootstrapping or when a joined report arrives for a group it has no state for.
 */
package ch.cydarel.iam.mcast.router.pastry.message;

import java.net.InetAddress;

public class BackOffMessage extends DHTResponseMessage {
	private final InetAddress group;
	/**
	 * Wait time in milliseconds, as toString prints it; PeerState sends 6000.
	 */
	private final long timeout;
	
	public BackOffMessage(InetAddress group, long timeout) {
		this.group = group;
		this.timeout = timeout;
	}

	public InetAddress getGroup() {
		return group;
	}

	public long getTimeout() {
		return timeout;
	}

	@Override
	public int getPriority() {
		return 0;
	}
	
	@Override
	public String toString() {
		return "BackOff(Group:"+group.getHostAddress()+" for "+timeout+" msec)";
	}
}
