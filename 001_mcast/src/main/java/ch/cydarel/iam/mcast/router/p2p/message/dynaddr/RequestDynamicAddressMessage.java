/*
 * Request that is identified only by its message type and has an empty body.
 */
package ch.cydarel.iam.mcast.router.p2p.message.dynaddr;

import ch.cydarel.iam.mcast.router.p2p.message.MalformedP2PMessageException;
import ch.cydarel.iam.mcast.router.p2p.message.P2PMessage;
import ch.cydarel.iam.mcast.router.p2p.message.P2PMessageConstants;

import java.nio.ByteBuffer;

public class RequestDynamicAddressMessage extends P2PMessage {

	public RequestDynamicAddressMessage() {
		super(P2PMessageConstants.REQUEST_DYNAMIC_ADDRESS_MESSAGE);
	}

	@Override
	protected void serializeContent(ByteBuffer buffer) {
		// no content to serialize	
	}

	/**
	 * Must stay zero to match serializeContent, which writes nothing.
	 */
	@Override
	protected int contentLength() {
		return 0;
	}

	@Override
	protected void deserializeContent(ByteBuffer buffer)
			throws MalformedP2PMessageException {
		// no content there to deserialize
	}

}
