package ch.cydarel.iam.mcast.net.ip;

import ch.cydarel.iam.mcast.net.ip.option.HeaderOptionFactory;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ipv4-header.
 * 
 */
public class IPV4PacketHeader {

	private static final Inet4Address NULL_IPV4ADDRESS;

	static {
		byte[] address = new byte[4];
		try {
			NULL_IPV4ADDRESS = (Inet4Address) InetAddress.getByAddress(address);
		} catch (UnknownHostException e) {
			throw new RuntimeException("this should never happend", e);
		}
	}

	private byte typeOfService;

	private int totalLength;

	private short identification;

	private byte flags;

	private short fragmentOffset;

	private byte timeToLive;

	private byte protocol;

	private Inet4Address sourceAddress = NULL_IPV4ADDRESS;

	private Inet4Address destinationAddress = NULL_IPV4ADDRESS;

	private List options = new ArrayList();

	/**
	 * create an instancce of an IPV4PacketHeader by parsing a given buffer.
	 * 
	 * @param buffer
	 *            the buffer
	 * @throws MalformedPacketException
	 *             if the buffer does not contain a valid packet.
	 */
	public IPV4PacketHeader(ByteBuffer buffer) throws MalformedPacketException {
		this.deserializeHeader(buffer);
	}

	/**
	 * deserialize the header of this packet from a given buffer.
	 * 
	 * @param buffer
	 *            the buffer to parse
	 * @throws MalformedPacketException
	 *             if the packet is not valid
	 */
	public void deserializeHeader(ByteBuffer buffer)
			throws MalformedPacketException {
		int startPosition = buffer.position();

		int totalBufferSize = buffer.remaining();

		if (totalBufferSize < MIN_PACKET_SIZE)
			throw new MalformedPacketException("packet size < 20");

		byte firstByte = buffer.get();
		int version = (firstByte & 0xF0) >> 4;
		if (version != 4) {
			throw new MalformedPacketException("not IPV4 Packet");
		}
		int headerLength = (firstByte & 0xF) * 4;

		if (headerLength < MIN_PACKET_SIZE)
			throw new MalformedPacketException("header length < 20");

		if (headerLength > totalBufferSize)
			throw new MalformedPacketException("header length > total length");

		this.typeOfService = buffer.get();
		
		totalLength = (buffer.getShort() & 0xFFFF);
		if (totalLength > totalBufferSize) throw new MalformedPacketException("total length beyond buffer size!");
		if (totalLength < headerLength) throw new MalformedPacketException("total length < header length");

		this.identification = buffer.getShort();

		short flagsAndOffset = buffer.getShort();
		this.flags = (byte) ((flagsAndOffset & 0xE000) >> 13);
		this.fragmentOffset = (short) (flagsAndOffset & 0x1FFF);

		this.timeToLive = buffer.get();
		this.protocol = buffer.get();

		// skip the checksum
		buffer.getShort();
		try {
			byte[] adrBuffer = new byte[4];
			buffer.get(adrBuffer);
			this.sourceAddress = (Inet4Address) InetAddress
					.getByAddress(adrBuffer);
			buffer.get(adrBuffer);
			this.destinationAddress = (Inet4Address) InetAddress
					.getByAddress(adrBuffer);

		} catch (UnknownHostException e) {
			throw new MalformedPacketException(e);

		}

		buffer.limit(startPosition + headerLength);

		parseOptions(buffer, totalLength, totalBufferSize);

		buffer.position(startPosition + headerLength);
		buffer.limit(startPosition + totalLength);
	}

	private void parseOptions(ByteBuffer buffer, int totalLength,
			int totalBufferSize) {
		while (buffer.remaining() > 0) {
			byte headerType = buffer.get();
			// type 0 marks the end of the option list
			if (headerType != 0) {
				HeaderOption option = HeaderOptionFactory.createHeaderOption(
						headerType, buffer);
				this.options.add(option);
			}
		}

	}

	/**
	 * serialize this header to a given buffer.
	 * 
	 * @param buffer
	 *            the buffer
	 */
	public void serializeHeader(ByteBuffer buffer) {

		int headerLength = this.getHeaderLength();

		int IHL = headerLength / 4;

		final int startPosition = buffer.position();

		final int endLimit = buffer.limit();

		buffer.put((byte) (0x40 | IHL));

		buffer.put(this.typeOfService);
		
		int totalPacketSize = 0;
		
		//the total packet length is set later by the packet
		buffer.putShort((short) totalPacketSize);
		
		buffer.putShort(this.identification);

		// flags and fragment offset share one short
		buffer.putShort((short) ((this.flags << 13) | (this.fragmentOffset & 0x1FFF)));

		buffer.put(this.timeToLive);

		buffer.put(this.protocol);

		// set checksum to 0
		int checksumPosition = buffer.position();
		buffer.putShort((short) 0);

		buffer.put(this.sourceAddress.getAddress());

		buffer.put(this.destinationAddress.getAddress());

		this.serializeOptions(buffer);

	}

	/**
	 * Method serializeOptions.
	 * 
	 * @param buffer
	 *            the buffer into which the options are serialized.
	 */
	private void serializeOptions(ByteBuffer buffer) {
		int startPosition = buffer.position();
		if (this.options.size() > 0) {
			Iterator i = this.options.iterator();
			while (i.hasNext()) {
				HeaderOption option = (HeaderOption) i.next();
				option.serialize(buffer);
			}
			while ((buffer.position() - startPosition) % 4 != 0) {
				buffer.put((byte) 0);
			}
		}

	}

	/**
	 * get the length of the header.
	 * 
	 * @return the length
	 */
	public int getHeaderLength() {
		int ret = MIN_PACKET_SIZE;
		if (this.options.size() > 0) {
			Iterator i = this.options.iterator();
			while (i.hasNext()) {
				HeaderOption option = (HeaderOption) i.next();
				ret = ret + option.getLength();
			}
		}
		if (ret % 4 != 0)
			ret = (ret / 4 + 1) * 4;
		return ret;
	}

	/**
	 * create a new (empty) packet header.
	 * 
	 */
	public IPV4PacketHeader() {
	}

	/**
	 * get the destination address of the packet.
	 * 
	 * @return the destination
	 */
	public Inet4Address getDestinationAddress() {
		return this.destinationAddress;
	}

	/**
	 * set the destination address.
	 * 
	 * @param destinationAddress
	 *            the new destination address
	 */
	public void setDestinationAddress(Inet4Address destinationAddress) {
		if (destinationAddress == null)
			throw new IllegalArgumentException(
					"destination address should not be null!");
		this.destinationAddress = destinationAddress;
	}

	/**
	 * get the flags.
	 * 
	 * @return returns the flags in the three lowest bits of the byte.
	 */
	public byte getFlags() {
		return this.flags;
	}

	/**
	 * set the flags.
	 * 
	 * @param flags
	 *            the flags
	 */
	public void setFlags(byte flags) {
		this.flags = flags;
	}

	/**
	 * get the fragment offset.
	 * 
	 * @return the offset
	 */
	public short getFragmentOffset() {
		return this.fragmentOffset;
	}

	/**
	 * set the fragment offset.
	 * 
	 * @param fragmentOffset
	 *            the offset
	 */
	public void setFragmentOffset(short fragmentOffset) {
		this.fragmentOffset = fragmentOffset;
	}

	/**
	 * get the identification number.
	 * 
	 * @return the number
	 */
	public short getIdentification() {
		return this.identification;
	}

	/**
	 * set the identification.
	 * 
	 * @param identification
	 *            the identification
	 */
	public void setIdentification(short identification) {
		this.identification = identification;
	}

	/**
	 * get the options.
	 * 
	 * @return the options
	 */
	public List getOptions() {
		return this.options;
	}

	/**
	 * set the options.
	 * 
	 * @param options
	 *            the options
	 */
	public void setOptions(List options) {
		this.options = options;
	}

	/**
	 * get the protocol specifier.
	 * 
	 * @return the protocol
	 */
	public byte getProtocol() {
		return this.protocol;
	}

	/**
	 * set the protocol.
	 * 
	 * @param protocol
	 *            the protocol
	 */
	public void setProtocol(byte protocol) {
		this.protocol = protocol;
	}

	/**
	 * get the source address.
	 * 
	 * @return the source address
	 */
	public Inet4Address getSourceAddress() {
		return this.sourceAddress;
	}

	/**
	 * set the sourceaddress.
	 * 
	 * @param sourceAddress
	 *            the sourceaddress
	 */
	public void setSourceAddress(Inet4Address sourceAddress) {
		if (sourceAddress == null)
			throw new IllegalArgumentException(
					"source address should not be null!");
		this.sourceAddress = sourceAddress;
	}

	/**
	 * get the timetolive-value of the packet.
	 * 
	 * @return the timetolive-value
	 */
	public byte getTimeToLive() {
		return this.timeToLive;
	}

	/**
	 * set the timetolive-value.
	 * 
	 * @param timeToLive
	 *            the timetolive-value
	 */
	public void setTimeToLive(byte timeToLive) {
		this.timeToLive = timeToLive;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof IPV4PacketHeader))
			return false;
		IPV4PacketHeader other = (IPV4PacketHeader) obj;

		if (other.typeOfService != this.typeOfService)
			return false;
		if (other.identification != this.identification)
			return false;
		if (other.flags != this.flags)
			return false;
		if (other.fragmentOffset != this.fragmentOffset)
			return false;
		if (other.timeToLive != this.timeToLive)
			return false;
		if (other.protocol != this.protocol)
			return false;

		if (!other.sourceAddress.equals(this.sourceAddress))
			return false;
		if (!other.destinationAddress.equals(this.destinationAddress))
			return false;

		if (!other.options.equals(this.options))
			return false;

		return true;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return this.typeOfService ^ this.identification ^ this.flags
				^ this.fragmentOffset ^ this.timeToLive ^ this.protocol
				^ this.sourceAddress.hashCode()
				^ this.destinationAddress.hashCode() ^ this.options.hashCode();

	}

	/**
	 * Returns the typeOfService.
	 * @return byte
	 */
	public byte getTypeOfService() {
		return typeOfService;
	}

	/**
	 * Sets the typeOfService.
	 * @param typeOfService The typeOfService to set
	 */
	public void setTypeOfService(byte typeOfService) {
		this.typeOfService = typeOfService;
	}

	private static final int MIN_PACKET_SIZE = 20;
	
	/**
	 * Returns the total length of the packet as specified by the header field. 
	 * @return the total length
	 */
	public int getTotalLength () {
		return this.totalLength;
	}
}
