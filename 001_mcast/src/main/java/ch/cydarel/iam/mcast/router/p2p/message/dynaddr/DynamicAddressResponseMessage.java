/*
 * Reply that carries a single interface address, IPv4 or IPv6, as its whole body. It is built with
 * the address when sending, or empty and then filled by deserializeContent when receiving.
 */
package ch.cydarel.iam.mcast.router.p2p.message.dynaddr;

import ch.cydarel.iam.mcast.router.p2p.message.MalformedP2PMessageException;
import ch.cydarel.iam.mcast.router.p2p.message.P2PMessage;
import ch.cydarel.iam.mcast.router.p2p.message.P2PMessageConstants;
import ch.cydarel.iam.mcast.router.p2p.message.P2PObjectUtil;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.ByteBuffer;

public class DynamicAddressResponseMessage extends P2PMessage {

	private InetAddress interfaceAddress;
	
	public DynamicAddressResponseMessage() {
		super(P2PMessageConstants.DYNAMIC_ADDRESS_RESPONSE_MESSAGE);
	}

	public DynamicAddressResponseMessage(InetAddress address) {
		this();
		this.interfaceAddress = address;
	}

	/**
	 * Fails at once on a null address, so a reply without an address is never written.
	 */
	@Override
	protected void serializeContent(ByteBuffer buffer) {
		if(interfaceAddress == null)
			throw new RuntimeException("trying to serialize null iface address");
		P2PObjectUtil.serializeInetAddress(interfaceAddress, buffer);
	}

	/**
	 * Gives 20 for an IPv6 address (16 address bytes plus 4) and 8 otherwise. A null address also
	 * gives 8, because instanceof is false for null.
	 */
	@Override
	protected int contentLength() {
		return interfaceAddress instanceof Inet6Address ? 20 : 8;
	}

	@Override
	protected void deserializeContent(ByteBuffer buffer)
			throws MalformedP2PMessageException {
		interfaceAddress = P2PObjectUtil.deserializeInetAddress(buffer);
	}
	
	public InetAddress getInterfaceAddress() {
		return interfaceAddress;
	}

}
