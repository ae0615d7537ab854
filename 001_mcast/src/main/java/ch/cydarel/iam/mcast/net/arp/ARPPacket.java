package ch.cydarel.iam.mcast.net.arp;

import ch.cydarel.iam.mcast.net.Packet;
import ch.cydarel.iam.mcast.net.ethernet.EthernetConstants;

import java.nio.ByteBuffer;

/**
 * Common interface for all ARP packet derivates
 */
public abstract class ARPPacket implements Packet {
	/**
	 * tries to parse the next ARP packet object from the given byte buffer.
	 * 
	 * @param byteBuffer
	 *            can be pointing at the next ARP packet
	 * @return the parsed ARP object or null if the ARP packet format is not
	 *         known
	 */
	public static ARPPacket parseARPPacket(ByteBuffer byteBuffer) {
		// Reads the 6-byte common header; the operation field is left for the subclass
		// constructor.
		short hardwareAddressType = byteBuffer.getShort();
		short protocolAddressType = byteBuffer.getShort();
		int hardwareAddressLength = byteBuffer.get() & 0xffff;
		int protocolAddressLength = byteBuffer.get() & 0xffff;
		System.out.println("hwadrt: " + hardwareAddressType + " pradrt: "
				+ protocolAddressType + " hwaddrl " + hardwareAddressLength
				+ " praddrl " + protocolAddressLength);
		// Only the Ethernet/IPv4 pairing is recognised. Any other pairing returns null with the
		// buffer already moved 6 bytes on.
		if (hardwareAddressType == 0x0001
				&& protocolAddressType == EthernetConstants.ETH_P_IP && hardwareAddressLength == EthernetConstants.ETHERNET_ADDRESS_LENGTH
				&& protocolAddressLength == 4)
			return new EthernetIPV4ARPPacket(byteBuffer);
		else
			return null;
	}

	/**
	 * Field order must match parsing: common header, operation, then sender hardware, sender
	 * protocol, destination hardware and destination protocol addresses.
	 */
	public void serializePacket(ByteBuffer byteBuffer) {
		byteBuffer.putShort(getHardwareAddressType());
		byteBuffer.putShort(getProtocolAddressType());
		byteBuffer.put(getHardwareAddressLength());
		byteBuffer.put(getProtocolAddressLength());
		byteBuffer.putShort(getOperation());
		serializeSenderHardwareAddress(byteBuffer);
		serializeSenderProtocolAddress(byteBuffer);
		serializeDestinationHardwareAddress(byteBuffer);
		serializeDestinationProtocolAddress(byteBuffer);
	}

	/**
	 * For Ethernet/IPv4 this is 8 + 2*6 + 2*4 = 28 bytes. The lengths are masked so values up to
	 * 255 count as positive.
	 */
	public int getPacketLength() {
		/* 8 fixed header bytes plus sender and destination addresses, as written by serializePacket */
		return 8 + 2 * (getHardwareAddressLength() & 0xff) + 2 * (getProtocolAddressLength() & 0xff);
	}

	protected abstract short getHardwareAddressType();

	protected abstract short getProtocolAddressType();

	protected abstract byte getHardwareAddressLength();

	protected abstract byte getProtocolAddressLength();

	protected abstract void serializeSenderHardwareAddress(
			ByteBuffer byteBuffer);

	protected abstract void serializeSenderProtocolAddress(ByteBuffer byteBuffer);

	protected abstract void serializeDestinationHardwareAddress(
			ByteBuffer byteBuffer);

	protected abstract void serializeDestinationProtocolAddress(
			ByteBuffer byteBuffer);

	protected abstract short getOperation();
}
