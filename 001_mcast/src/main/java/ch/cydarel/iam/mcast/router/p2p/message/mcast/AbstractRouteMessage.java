/*
 * Base for route messages whose body starts with a group address. Subclasses that add fields call
 * these methods first and then write or read their own fields after the address. Each subclass
 * supplies its name for toString.
 */
package ch.cydarel.iam.mcast.router.p2p.message.mcast;

import ch.cydarel.iam.mcast.net.ip.util.HashUtil;
import ch.cydarel.iam.mcast.router.p2p.message.MalformedP2PMessageException;
import ch.cydarel.iam.mcast.router.p2p.message.P2PMessage;
import ch.cydarel.iam.mcast.router.p2p.message.P2PObjectUtil;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.ByteBuffer;

public abstract class AbstractRouteMessage extends P2PMessage {

	protected InetAddress groupAddress;
	
	protected AbstractRouteMessage(short type) {
		super(type);
	}

	protected AbstractRouteMessage(short type, InetAddress groupAddress) {
		this(type);
		this.groupAddress = groupAddress;
	}
	
	@Override
	protected void serializeContent(ByteBuffer buffer) {
		P2PObjectUtil.serializeInetAddress(this.groupAddress, buffer);
	}

	/**
	 * For example, an IPv4 group gives 4 + 4 = 8.
	 */
	@Override
	protected int contentLength() {
		// address bytes (16 for IPv6, 4 for IPv4) plus 4 further bytes
		if(this.groupAddress instanceof Inet6Address)
			return 20;
		else
			return 8;
	}

	@Override
	protected void deserializeContent(ByteBuffer buffer)
			throws MalformedP2PMessageException {
		this.groupAddress = P2PObjectUtil.deserializeInetAddress(buffer);
	}
	
	/**
	 * The argument must be of this object's class or a subclass of it, so an add message never
	 * equals a remove message for the same group. Only the group address is compared, so fields
	 * added by subclasses do not affect equality.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj == null || ! (this.getClass().isAssignableFrom(obj.getClass()))) {
			return false;
		}
		AbstractRouteMessage other = (AbstractRouteMessage) obj;
		return HashUtil.areEqual(this.groupAddress, other.groupAddress);
	}
	
	@Override
	public int hashCode() {
		return HashUtil.getHash(this.groupAddress);
	}

	@Override
	public String toString() {
		return this.messageName() + "(groupAddress=" + this.groupAddress + ")";
	}

	protected abstract String messageName();
	
	public InetAddress getGroupAddress() {
		return groupAddress;
	}
}
