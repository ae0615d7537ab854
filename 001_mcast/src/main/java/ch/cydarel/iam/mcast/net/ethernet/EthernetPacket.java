package ch.cydarel.iam.mcast.net.ethernet;

import ch.cydarel.iam.mcast.net.Packet;
import ch.cydarel.iam.mcast.net.arp.ARPPacket;
import ch.cydarel.iam.mcast.net.ip.IPV4Packet;
import ch.cydarel.iam.mcast.net.ip.MalformedPacketException;
import ch.cydarel.iam.mcast.net.ip.util.ByteBufferUtil;

import java.nio.ByteBuffer;

/**
 * ethernet-packet.
 * 
 * 
 */
public class EthernetPacket implements Packet {
	/**
	 * get the payload for further processing.
	 * 
	 * @return the payload
	 */
	public byte[] getPayload() {
		return this.payload;
	}

	private final EthernetAddress destination;
	private final EthernetAddress source;
	private final short protocol;
	private final byte[] payload;
	private final Packet transportedPacket;

	/**
	 * get the destination ethernet address.
	 * 
	 * @return the destination
	 */
	public EthernetAddress getDestination() {
		return this.destination;
	}

	/**
	 * get the protocol.
	 * 
	 * @return the protocol
	 */
	public short getProtocol() {
		return this.protocol;
	}

	/**
	 * get the source address.
	 * 
	 * @return the sourceaddress
	 */
	public EthernetAddress getSource() {
		return this.source;
	}

	/**
	 * create an ip-over-ethernet-packet.
	 * 
	 * @param destinationAddress
	 *            the destination
	 * @param sourceAddress
	 *            the source address
	 * @param packet
	 *            the transported packet
	 */
	public EthernetPacket(EthernetAddress destinationAddress, EthernetAddress sourceAddress, IPV4Packet packet) {
		this.protocol = EthernetConstants.ETH_P_IP;
		this.source = sourceAddress;
		this.destination = destinationAddress;
		this.payload = null;
		this.transportedPacket = packet;
	}

	private EthernetPacket(EthernetAddress destinationAddress, EthernetAddress sourceAddress, short protocol,
			byte[] data) throws MalformedPacketException {

		this.destination = destinationAddress;
		this.source = sourceAddress;
		this.protocol = protocol;
		this.payload = data;

		ByteBuffer buffer = ByteBuffer.wrap(data);

		switch (protocol) {
		case EthernetConstants.ETH_P_IP:
			Packet pck = null;
			pck = IPV4Packet.createIPV4Packet(buffer);
			this.transportedPacket = pck;
			break;

		case EthernetConstants.ETH_P_ARP:
			this.transportedPacket = ARPPacket.parseARPPacket(buffer);
			break;

		default:
			this.transportedPacket = null;
			break;
		}
	}

	/**
	 * create an {@link EthernetPacket} from a bytebuffer containing the packet.
	 * 
	 * @param buffer
	 *            the buffer must contain at least 14 bytes (destination, source, type). the complete packet must be always in the
	 *            buffer.
	 * @return the parsed packet
	 * @throws MalformedPacketException
	 *             if the buffer is too short
	 */
	public static EthernetPacket createPacket(ByteBuffer buffer) throws MalformedPacketException {
		if (buffer.remaining() < (EthernetConstants.ETHERNET_ADDRESS_LENGTH * 2 + 2))
			throw new MalformedPacketException("buffer shorter than ethernet frame");
		EthernetAddress destination = new EthernetAddress(buffer);
		EthernetAddress source = new EthernetAddress(buffer);
		short protocol = buffer.getShort();
		byte[] data = new byte[buffer.remaining()];
		buffer.get(data);
		return new EthernetPacket(destination, source, protocol, data);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer string = new StringBuffer("Ethernet Packet(");
		string.append("from: ");
		string.append(this.source.toString());
		string.append(" to: ");
		string.append(this.destination.toString());
		string.append(" protocol: ");
		string.append(this.protocol & 0xFFFF);
		string.append(" transported packet: ");
		string.append(this.transportedPacket);
		string.append(" data: ");
		// packets built for sending carry no raw payload
		if (this.payload != null) {
			ByteBuffer buf = ByteBuffer.wrap(this.payload);
			string.append(ByteBufferUtil.byteBufferToString(buf));
		}
		string.append(")");
		return string.toString();
	}

	public Packet getTransportedPacket() {
		return this.transportedPacket;
	}

	public void serializePacket(ByteBuffer buffer) {

		this.destination.serializeAddress(buffer);
		this.source.serializeAddress(buffer);
		buffer.putShort(this.protocol);
		if (this.payload != null)
			buffer.put(this.payload);
		else
			this.transportedPacket.serializePacket(buffer);
	}

	private int getPayloadLength() {
		if (this.payload != null)
			return this.payload.length;
		return this.transportedPacket.getPacketLength();
	}

	/**
	 * get the packet length.
	 * 
	 * @return the packet length
	 */
	public int getPacketLength() {
		return 2 * EthernetConstants.ETHERNET_ADDRESS_LENGTH + 2 + this.getPayloadLength();
	}

}
