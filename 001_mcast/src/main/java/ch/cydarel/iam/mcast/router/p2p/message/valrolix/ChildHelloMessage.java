/*
 * Hello message that carries a peer identifier and then a group address, written and read in that
 * order. Both fields must be non-null before the length is computed or the message is serialized.
 * It does not override equals or hashCode.
 */
package ch.cydarel.iam.mcast.router.p2p.message.valrolix;

import ch.cydarel.iam.mcast.router.p2p.message.MalformedP2PMessageException;
import ch.cydarel.iam.mcast.router.p2p.message.P2PMessage;
import ch.cydarel.iam.mcast.router.p2p.message.P2PMessageConstants;
import ch.cydarel.iam.mcast.router.p2p.message.P2PObjectUtil;

import java.net.InetAddress;
import java.nio.ByteBuffer;

public class ChildHelloMessage extends P2PMessage {

	private InetAddress groupAddress;
	private String peerId;
	
	public ChildHelloMessage() {
		super(P2PMessageConstants.CHILD_HELLO_MESSAGE);
	}

	public ChildHelloMessage(InetAddress groupAddress, String peerId) {
		this();
		this.groupAddress = groupAddress;
		this.peerId = peerId;
	}

	/**
	 * Counts 4 bytes, then two bytes per character of the peer ID, then 4 bytes, then the raw
	 * address bytes. With peer ID "abc" and an IPv4 group this gives 4 + 6 + 4 + 4 = 18.
	 */
	@Override
	protected int contentLength() {
		return  4 + peerId.length()*2 + 4 + this.groupAddress.getAddress().length;
	}

	/**
	 * Reads the peer ID before the address, matching the write order in serializeContent.
	 */
	@Override
	protected void deserializeContent(ByteBuffer buffer)
			throws MalformedP2PMessageException {
		this.peerId = P2PObjectUtil.deserializeString(buffer);
		this.groupAddress = P2PObjectUtil.deserializeInetAddress(buffer);
	}
	
	public String getPeerId() {
		return peerId;
	}

	@Override
	protected void serializeContent(ByteBuffer buffer) {
		P2PObjectUtil.serializeString(this.peerId, buffer);
		P2PObjectUtil.serializeInetAddress(this.groupAddress, buffer);	
	}
	
	public InetAddress getGroupAddress() {
		return groupAddress;
	}
}
