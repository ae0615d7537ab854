/*
 * Carries a whole GroupState for a group through the DHT, at priority -10 rather than the 0 that
 * the other DHT messages use.
 */
package ch.cydarel.iam.mcast.router.pastry.message;

import ch.cydarel.iam.mcast.router.pastry.GroupState;

import java.net.InetAddress;

public class NewGroupStateMessage extends DHTMessage {
	
	private final GroupState newState;
	private final InetAddress group;

	public NewGroupStateMessage(InetAddress group, GroupState newState) {
		this.group = group;
		this.newState = newState;
	}
	
	public InetAddress getGroup() {
		return group;
	}
	
	public int getPriority() {
		return -10;
	}
	
	public GroupState getNewState() {
		return newState;
	}

}
