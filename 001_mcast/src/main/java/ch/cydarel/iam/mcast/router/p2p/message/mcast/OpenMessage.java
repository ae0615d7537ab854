/*
 * Message that announces a data port, stored as a Java short. Its body length is fixed, and
 * equality, hashing and toString all use only that port.
 */
package ch.cydarel.iam.mcast.router.p2p.message.mcast;

import ch.cydarel.iam.mcast.router.p2p.message.MalformedP2PMessageException;
import ch.cydarel.iam.mcast.router.p2p.message.P2PMessage;
import ch.cydarel.iam.mcast.router.p2p.message.P2PMessageConstants;
import ch.cydarel.iam.mcast.router.p2p.message.P2PObjectUtil;

import java.nio.ByteBuffer;

public class OpenMessage extends P2PMessage {

	/**
	 * Java short is signed, so port values above 32767 are held as negative numbers here and in
	 * hashCode.
	 */
	private short dataPort;

	public OpenMessage() {
		super(P2PMessageConstants.OPEN_MESSAGE);
	}
	
	public OpenMessage(short dataPort) {
		this();
		this.dataPort = dataPort;
	}

	@Override
	protected void serializeContent(ByteBuffer buffer) {
		P2PObjectUtil.serializeShortPortNumber(this.dataPort, buffer);
	}

	/**
	 * Fixed at 6 no matter which port is set.
	 */
	@Override
	protected int contentLength() {
		return 6;
	}

	@Override
	protected void deserializeContent(ByteBuffer buffer)
			throws MalformedP2PMessageException {
		this.dataPort = P2PObjectUtil.deserializeShortPortNumber(buffer);
	}
	
	/**
	 * Compares ports only. Null and other message types give false through instanceof.
	 */
	@Override
	public boolean equals(Object obj) {
		if(! (obj instanceof OpenMessage)) {
			return false;
		}
		OpenMessage other = (OpenMessage) obj;
		return this.dataPort == other.dataPort;
	}
	
	@Override
	public int hashCode() {
		return this.dataPort;
	}
	
	@Override
	public String toString() {
		return "OpenMessage(dataPort="+this.dataPort+")";
	}
	
	
	public short getDataPort() {
		return dataPort;
	}
}
