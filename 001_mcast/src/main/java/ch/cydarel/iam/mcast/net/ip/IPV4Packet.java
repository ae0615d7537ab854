package ch.cydarel.iam.mcast.net.ip;

import ch.cydarel.iam.mcast.net.Packet;
import ch.cydarel.iam.mcast.net.ip.icmp.ICMPV4PacketFactory;
import ch.cydarel.iam.mcast.net.ip.igmp.IGMPProtocolPacketFactory;
import ch.cydarel.iam.mcast.net.ip.udp.UDPPacketFactory;
import ch.cydarel.iam.mcast.net.ip.util.InternetChecksumUtil;

import java.net.Inet4Address;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * ipv4-packet.
 * 
 */
public abstract class IPV4Packet implements Packet {

	/**
	 * constant for the offset of the protocol in the packet.
	 */
	private static final int PROTOCOL_OFFSET = 9;

	/**
	 * mapping from protocol-constants to packet-factories.
	 */
	private static final IPProtocolPacketFactory[] packetFactories = new IPProtocolPacketFactory[256];

	/**
	 * constant which defines where in the ipv4-packet the packet-length is to
	 * be found.
	 */
	private static final int TOTAL_LENGTH_OFFSET = 2;

	/**
	 * constant which defines the offset of the checksum.
	 */
	private static final int CHECKSUM_OFFSET = 10;

	static {
		UnknownIPPacketProtocolFactory unknown = new UnknownIPPacketProtocolFactory();

		for (int i = 0; i < packetFactories.length; i++) {
			packetFactories[i] = unknown;
		}

		packetFactories[IPProtocolConstants.IGMP] = new IGMPProtocolPacketFactory();
		packetFactories[IPProtocolConstants.ICMP] = new ICMPV4PacketFactory();
		packetFactories[IPProtocolConstants.UDP] = new UDPPacketFactory();

	}

	/**
	 * parse and create a IPV4-packet from the given buffer. the buffer may
	 * contain a longer piece, the buffer-position is set to start at the
	 * beginning of further data.
	 * 
	 * @param buffer
	 *            the buffer containing the packet-data
	 * @return the created packet
	 * @throws MalformedPacketException if the packet is not in accordance with the
	 * rfc
	 */
	public static synchronized IPV4Packet createIPV4Packet(ByteBuffer buffer)
			throws MalformedPacketException {

		byte protocol = buffer.get(buffer.position() + PROTOCOL_OFFSET);

		IPV4PacketHeader header = new IPV4PacketHeader(buffer);

		IPProtocolPacketFactory factory = packetFactories[protocol & 0xFF];

		return factory.createPacket(header, buffer);
	}

	protected final IPV4PacketHeader header;

	/**
	 * superconstructor for ip-packets.
	 * 
	 * @param protocol
	 *            the protocol
	 */
	public IPV4Packet(byte protocol) {
		this.header = new IPV4PacketHeader();
		this.header.setProtocol(protocol);
	}

	/**
	 * superconstructor for receiving packets.
	 * 
	 * @param header
	 *            the header
	 */
	public IPV4Packet(IPV4PacketHeader header) {
		this.header = header;
	}

	public void serializePacket(ByteBuffer buffer) {
		final int startPosition = buffer.position();
		final int endPosition = buffer.limit();

		final int checksumPosition = startPosition + CHECKSUM_OFFSET;

		this.header.serializeHeader(buffer);
		int headerEnd = buffer.position();
		this.serializeData(buffer);
		int dataLength = buffer.position() - headerEnd;

		int totalPacketSize = this.getPacketLength();

		int expectedStart = (buffer.position() - totalPacketSize);
		if (expectedStart != startPosition)
			throw new RuntimeException(
					"ip packet implementation did not set the whole data buffer. start position: "
							+ startPosition + " realStartPosition: "
							+ expectedStart + " data length " + dataLength);
		buffer.position(startPosition);
		buffer.limit(startPosition + totalPacketSize);

		// set the total length
		buffer.putShort(buffer.position() + TOTAL_LENGTH_OFFSET,
				(short) (totalPacketSize));

		// calculate and set checksum
		int oldLimit = buffer.limit();
		buffer.limit(headerEnd); // the checksum covers the header only
		short checksum = calculateIPChecksum(buffer);
		buffer.putShort(checksumPosition, checksum);

		buffer.limit(oldLimit);

		// reset buffer position and limit
		buffer.position(startPosition + totalPacketSize);
		buffer.limit(endPosition);
	}

	private static short calculateIPChecksum(ByteBuffer buffer) {
		return InternetChecksumUtil.computeInetChecksum(buffer);
	}

	public int getPacketLength() {
		return this.header.getHeaderLength() + this.getDataLengt();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof IPV4Packet))
			return false;
		throw new RuntimeException("not yet implemented");

	}

	public int ahashCode() {
		throw new RuntimeException("not yet implemented");
	}

	/**
	 * serialize the specific data of the ip-packet. the position of the buffer
	 * must be set, the method must move it in a way that it points on the first
	 * free position behind the packet. if, as an implementation-error, the
	 * buffer is like this not considered, an exception is thrown.
	 * 
	 * @param buffer
	 *            the buffer containing the packet
	 */
	protected abstract void serializeData(ByteBuffer buffer);

	/**
	 * get the data-length. the method is called to compute the total length of
	 * the packet and thus is used to send it.
	 * 
	 * @return the length
	 */
	protected abstract int getDataLengt();

	/**
	 * get the destination address of the packet.
	 * 
	 * @return the destination
	 */
	public Inet4Address getDestinationAddress() {
		return this.header.getDestinationAddress();
	}

	/**
	 * set the destination address.
	 * 
	 * @param destinationAddress
	 *            the new destination address
	 */
	public void setDestinationAddress(Inet4Address destinationAddress) {
		this.header.setDestinationAddress(destinationAddress);
	}

	/**
	 * get the flags.
	 * 
	 * @return returns the flags in the three lowest bits of the byte.
	 */
	public byte getFlags() {
		return this.header.getFlags();
	}

	/**
	 * set the flags.
	 * 
	 * @param flags
	 *            the flags
	 */
	public void setFlags(byte flags) {
		this.header.setFlags(flags);
	}

	/**
	 * get the fragment offset.
	 * 
	 * @return the offset
	 */
	public short getFragmentOffset() {
		return this.header.getFragmentOffset();
	}

	/**
	 * set the fragment offset.
	 * 
	 * @param fragmentOffset
	 *            the offset
	 */
	public void setFragmentOffset(short fragmentOffset) {
		this.header.setFragmentOffset(fragmentOffset);
	}

	/**
	 * get the identification number.
	 * 
	 * @return the number
	 */
	public short getIdentification() {
		return this.header.getIdentification();
	}

	/**
	 * set the identification.
	 * 
	 * @param identification
	 *            the identification
	 */
	public void setIdentification(short identification) {
		this.header.setIdentification(identification);
	}

	/**
	 * get the options.
	 * 
	 * @return the options
	 */
	public List getOptions() {
		return this.header.getOptions();
	}

	/**
	 * set the options.
	 * 
	 * @param options
	 *            the options
	 */
	public void setOptions(List options) {
		this.header.setOptions(options);
	}

	/**
	 * get the protocol specifier.
	 * 
	 * @return the protocol
	 */
	public byte getProtocol() {
		return this.header.getProtocol();
	}

	/**
	 * get the source address.
	 * 
	 * @return the source address
	 */
	public Inet4Address getSourceAddress() {
		return this.header.getSourceAddress();
	}

	/**
	 * set the sourceaddress.
	 * 
	 * @param sourceAddress
	 *            the sourceaddress
	 */
	public void setSourceAddress(Inet4Address sourceAddress) {
		this.header.setSourceAddress(sourceAddress);
	}

	/**
	 * get the timetolive-value of the packet.
	 * 
	 * @return the timetolive-value
	 */
	public byte getTimeToLive() {
		return this.header.getTimeToLive();
	}

	/**
	 * set the timetolive-value.
	 * 
	 * @param timeToLive
	 *            the timetolive-value
	 */
	public void setTimeToLive(byte timeToLive) {
		this.header.setTimeToLive(timeToLive);
	}

	/**
	 * get the type of service.
	 * 
	 * @return the type of service
	 */
	public byte getTypeOfService() {
		return this.header.getTypeOfService();
	}

	/**
	 * set the type of service.
	 * 
	 * @param tos
	 *            type of service.
	 */
	public void setTypeOfService(byte tos) {
		this.header.setTypeOfService(tos);
	}

	/**
	 * determines if the destination of this packet is a multicast adress.
	 * @return true if the destination is a multicast address
	 */
	public boolean isDestinationMulticast() {
		return this.getDestinationAddress().isMulticastAddress();
	}
	

}
