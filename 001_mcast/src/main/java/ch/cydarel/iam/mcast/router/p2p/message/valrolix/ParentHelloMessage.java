/*
 * Hello message with the same body layout as ChildHelloMessage (peer ID string, then group
 * address) but sent under the parent hello type. The only difference between the two is the type
 * constant.
 */
package ch.cydarel.iam.mcast.router.p2p.message.valrolix;

import ch.cydarel.iam.mcast.router.p2p.message.MalformedP2PMessageException;
import ch.cydarel.iam.mcast.router.p2p.message.P2PMessage;
import ch.cydarel.iam.mcast.router.p2p.message.P2PMessageConstants;
import ch.cydarel.iam.mcast.router.p2p.message.P2PObjectUtil;

import java.net.InetAddress;
import java.nio.ByteBuffer;

public class ParentHelloMessage extends P2PMessage {

	private String peerId;
	private InetAddress groupAddress;
		
	public ParentHelloMessage(String peerId, InetAddress groupAddress) {
		this();
		this.peerId = peerId;
		this.groupAddress = groupAddress;
	}

	public ParentHelloMessage() {
		super(P2PMessageConstants.PARENT_HELLO_MESSAGE);
	}

	/**
	 * With a five-character peer ID and an IPv6 group this gives 4 + 10 + 4 + 16 = 34. Both fields
	 * must be set or this throws.
	 */
	@Override
	protected int contentLength() {
		return  4 + peerId.length()*2 + 4 + this.groupAddress.getAddress().length;
	}

	/**
	 * The field order here must match serializeContent below: string first, then address.
	 */
	@Override
	protected void deserializeContent(ByteBuffer buffer)
			throws MalformedP2PMessageException {
		this.peerId = P2PObjectUtil.deserializeString(buffer);
		this.groupAddress = P2PObjectUtil.deserializeInetAddress(buffer);
	}

	@Override
	protected void serializeContent(ByteBuffer buffer) {
		P2PObjectUtil.serializeString(this.peerId, buffer);
		P2PObjectUtil.serializeInetAddress(this.groupAddress, buffer);	
	}
	
	public InetAddress getGroupAddress() {
		return groupAddress;
	}

	public String getPeerId() {
		return this.peerId;	
	}

}
