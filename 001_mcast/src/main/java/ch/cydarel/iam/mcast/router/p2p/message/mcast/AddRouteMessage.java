/*
 * Route message that adds a priority after the inherited group address.
 */
package ch.cydarel.iam.mcast.router.p2p.message.mcast;

import ch.cydarel.iam.mcast.router.p2p.message.MalformedP2PMessageException;
import ch.cydarel.iam.mcast.router.p2p.message.P2PMessageConstants;
import ch.cydarel.iam.mcast.router.p2p.message.P2PObjectUtil;

import java.net.InetAddress;
import java.nio.ByteBuffer;

public class AddRouteMessage extends AbstractRouteMessage {

	private int priority;

	public AddRouteMessage() {
		super(P2PMessageConstants.ADD_ROUTE_MESSAGE);
	}

	public AddRouteMessage(InetAddress groupAddress, int priority) {
		super(P2PMessageConstants.ADD_ROUTE_MESSAGE, groupAddress);
		this.priority = priority;
	}
	
	/**
	 * Adds 8 bytes for the priority to the inherited address length, giving 16 for an IPv4 group
	 * and 28 for an IPv6 group.
	 */
	@Override
	protected int contentLength() {
		return super.contentLength() + 8;
	}

	/**
	 * Reads the address before the priority, matching the order serializeContent writes them in;
	 * swapping either order would misread the body.
	 */
	@Override
	protected void deserializeContent(ByteBuffer buffer)
			throws MalformedP2PMessageException {
		super.deserializeContent(buffer);
		this.priority = P2PObjectUtil.deserializeQosRoutePriority(buffer);
	}

	@Override
	protected void serializeContent(ByteBuffer buffer) {
		super.serializeContent(buffer);
		P2PObjectUtil.serializeQoSRoutePriority(buffer, this.priority);
		
	}
	

	/**
	 * The inherited equals and hashCode ignore the priority, so two adds for the same group with
	 * different priorities are equal.
	 */
	@Override
	protected String messageName() {
		return "AddRouteMessage";
	}
	
	public int getPriority() {
		return priority;
	}


}
