/*
 * Holds one ARP packet that maps Ethernet hardware addresses to IPv4 protocol addresses.
 * ARPPacket.parseARPPacket reads and checks the type and length fields, then hands the buffer to
 * the constructor here, which reads the operation and the four addresses. When writing,
 * ARPPacket.serializePacket takes the fixed types and lengths from the overrides below and writes
 * the addresses in the order the constructor reads them, so a written packet is 8 + 2*6 + 2*4 = 28
 * bytes.
 */
package ch.cydarel.iam.mcast.net.arp;

import ch.cydarel.iam.mcast.net.ethernet.EthernetAddress;
import ch.cydarel.iam.mcast.net.ethernet.EthernetConstants;
import ch.cydarel.iam.mcast.net.ip.util.IPV4AddressUtil;

import java.net.Inet4Address;
import java.nio.ByteBuffer;

/**
 * ARP packet with IPv4 protocol address (Internet Protocol, version 4) and
 * Ethernet MAC address.
 * 
 * May represent a query request for or a response to a hardware ARP query.
 * Serialization and deserialization is possible.
 * 
 */
public class EthernetIPV4ARPPacket extends ARPPacket {

	/**
	 * Every field is set once from the buffer; the only constructor parses, so this class cannot
	 * build a packet from separate values.
	 */
	private final short operation;

	private final EthernetAddress senderHardwareAddress;

	private final Inet4Address senderProtocolAddress;

	private final EthernetAddress destinationHardwareAddress;

	private final Inet4Address destinationProtocolAddress;

	public EthernetIPV4ARPPacket(ByteBuffer byteBuffer) {
		// 22 bytes = 2 for the operation plus 6 + 4 for the sender and 6 + 4 for the destination.
		// A shorter buffer throws before anything is read.
		if (byteBuffer.remaining() < 22) {
			throw new IllegalArgumentException(
					"arp packet too short for ethernet ipv4 ARP");
		}
		// The operation is kept as read and is not checked against ARPConstants.
		operation = byteBuffer.getShort();
		senderHardwareAddress = new EthernetAddress(byteBuffer);
		senderProtocolAddress = IPV4AddressUtil.readAddress(byteBuffer);
		destinationHardwareAddress = new EthernetAddress(byteBuffer);
		destinationProtocolAddress = IPV4AddressUtil.readAddress(byteBuffer);
	}

	public EthernetAddress getDestinationHardwareAddress() {
		return destinationHardwareAddress;
	}

	public Inet4Address getDestinationProtocolAddress() {
		return destinationProtocolAddress;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ch.cydarel.iam.mcast.net.arp.ARPPacket#getOperation()
	 */
	@Override
	public short getOperation() {
		// Public here, though declared protected in ARPPacket, so callers can read the operation.
		return operation;
	}

	public EthernetAddress getSenderHardwareAddress() {
		return senderHardwareAddress;
	}

	public Inet4Address getSenderProtocolAddress() {
		return senderProtocolAddress;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ch.cydarel.iam.mcast.net.arp.ARPPacket#getHardwareAddressType()
	 */
	@Override
	protected short getHardwareAddressType() {
		// Must equal the hardware type parseARPPacket accepts, so that a written packet parses
		// back into this class.
		return 0x0001 /*Ethernet 802.3 */;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ch.cydarel.iam.mcast.net.arp.ARPPacket#getProtocolAddressType()
	 */
	@Override
	protected short getProtocolAddressType() {
		return EthernetConstants.ETH_P_IP;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ch.cydarel.iam.mcast.net.arp.ARPPacket#getHardwareAddressLength()
	 */
	@Override
	protected byte getHardwareAddressLength() {
		return 6 /*Ethernet 802.3*/;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ch.cydarel.iam.mcast.net.arp.ARPPacket#getProtocolAddressLength()
	 */
	@Override
	protected byte getProtocolAddressLength() {
		// Matches the protocol length of 4 that parseARPPacket requires and the 4 bytes each
		// protocol address serializer writes.
		return 4/*IPV4*/;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ch.cydarel.iam.mcast.net.arp.ARPPacket#serializeSenderHardwareAddress(java.nio.ByteBuffer)
	 */
	@Override
	protected void serializeSenderHardwareAddress(ByteBuffer byteBuffer) {
		senderHardwareAddress.serializeAddress(byteBuffer);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ch.cydarel.iam.mcast.net.arp.ARPPacket#serializeSenderProtocolAddress(java.nio.ByteBuffer)
	 */
	@Override
	protected void serializeSenderProtocolAddress(ByteBuffer byteBuffer) {
		// Inet4Address.getAddress returns the 4 address bytes in network order.
		byteBuffer.put(senderProtocolAddress.getAddress());

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ch.cydarel.iam.mcast.net.arp.ARPPacket#serializeDestinationHardwareAddress(java.nio.ByteBuffer)
	 */
	@Override
	protected void serializeDestinationHardwareAddress(ByteBuffer byteBuffer) {
		destinationHardwareAddress.serializeAddress(byteBuffer);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ch.cydarel.iam.mcast.net.arp.ARPPacket#serializeDestinationProtocolAddress(java.nio.ByteBuffer)
	 */
	@Override
	protected void serializeDestinationProtocolAddress(ByteBuffer byteBuffer) {
		byteBuffer.put(destinationProtocolAddress.getAddress());

	}

	@Override
	public String toString() {
		return "ARP(802.3<->IPV4)(senderhw: " + senderHardwareAddress
				+ ", senderProto: " + senderProtocolAddress + ", desthw: "
				+ destinationHardwareAddress + " destproto: "
				+ destinationProtocolAddress + ")";
	}

}
