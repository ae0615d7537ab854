/*
 * Wraps one IPv4 packet as a peer-to-peer message body, with all byte handling delegated to
 * P2PObjectUtil. Equality and hashing depend only on the wrapped packet.
 */
package ch.cydarel.iam.mcast.router.p2p.message.data;

import ch.cydarel.iam.mcast.net.ip.IPV4Packet;
import ch.cydarel.iam.mcast.net.ip.util.HashUtil;
import ch.cydarel.iam.mcast.router.p2p.message.MalformedP2PMessageException;
import ch.cydarel.iam.mcast.router.p2p.message.P2PMessage;
import ch.cydarel.iam.mcast.router.p2p.message.P2PMessageConstants;
import ch.cydarel.iam.mcast.router.p2p.message.P2PObjectUtil;

import java.nio.ByteBuffer;

public class IPV4DataPacketMessage extends P2PMessage {

	/**
	 * Null after the no-argument constructor until deserializeContent fills it.
	 */
	private IPV4Packet data;
	
	public IPV4DataPacketMessage() {
		super(P2PMessageConstants.IPV4_DATA_PACKET_MESSAGE);
	}

	public IPV4DataPacketMessage(IPV4Packet data) {
		this();
		this.data = data;
	}
	
	@Override
	protected void serializeContent(ByteBuffer buffer) {
		P2PObjectUtil.serializeIpPacketData(buffer, data);
	}

	/**
	 * Counts four bytes beyond the packet's own length, so a 60-byte packet gives a content length
	 * of 64. The packet must be set before this is called.
	 */
	@Override
	protected int contentLength() {
		return data.getPacketLength() + 4;
	}

	@Override
	protected void deserializeContent(ByteBuffer buffer)
			throws MalformedP2PMessageException {
		data = P2PObjectUtil.deserializeIpPacketData(buffer);
	}

	public IPV4Packet getPacket() {
		return data;
	}
	
	/**
	 * The message type is not compared, so two messages holding equal packets are equal. HashUtil
	 * does the comparison, and hashCode below uses the same field so the two stay consistent.
	 */
	@Override
	public boolean equals(Object obj) {
		if(! (obj instanceof IPV4DataPacketMessage)) {
			return false;
		}
		IPV4DataPacketMessage other = (IPV4DataPacketMessage) obj;
		return HashUtil.areEqual(data, other.data);
	}

	@Override
	public int hashCode() {
		return HashUtil.getHash(this.data);
	}	
	

}
