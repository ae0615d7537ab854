package ch.cydarel.iam.mcast.router.p2p.message.mcast;

import java.net.InetAddress;

/**
 * Type 4. The body is the group address alone, with no further fields.
 */
public class RemoveRouteMessage extends AbstractRouteMessage {

	public RemoveRouteMessage() {
		super((short) 4);
	}

	public RemoveRouteMessage(InetAddress groupAddress) {
		super((short) 4, groupAddress);
	}

	@Override
	protected String messageName() {
		return "RemoveRouteMessage";
	}

}
