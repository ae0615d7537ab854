/*
 * Route removal whose body is only the group address; it inherits all serialization, equality and
 * hashing from AbstractRouteMessage.
 */
package ch.cydarel.iam.mcast.router.p2p.message.mcast;

import ch.cydarel.iam.mcast.router.p2p.message.P2PMessageConstants;
import java.net.InetAddress;

public class RemoveRouteMessage extends AbstractRouteMessage {

	public RemoveRouteMessage() {
		super(P2PMessageConstants.REMOVE_ROUTE_MESSAGE);
	}

	public RemoveRouteMessage(InetAddress groupAddress) {
		super(P2PMessageConstants.REMOVE_ROUTE_MESSAGE, groupAddress);
	}

	@Override
	protected String messageName() {
		return "RemoveRouteMessage";
	}

}
