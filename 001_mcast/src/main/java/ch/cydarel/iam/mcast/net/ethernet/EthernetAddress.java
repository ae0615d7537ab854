package ch.cydarel.iam.mcast.net.ethernet;

import ch.cydarel.iam.mcast.net.Address;
import ch.cydarel.iam.mcast.net.ip.util.ByteUtil;
import ch.cydarel.iam.mcast.net.ip.util.HashUtil;

import java.nio.ByteBuffer;

/**
 * this class represents an ethernet-address.
 * 
 */
public class EthernetAddress implements Address {

	private final byte[] addressBytes = new byte[EthernetConstants.ETHERNET_ADDRESS_LENGTH];

	private final int hashCode;

	/**
	 * create an ethernet-address from exactly six bytes.
	 * 
	 * @param address
	 *            the address bytes
	 */
	public EthernetAddress(byte[] address) {
		if (address.length != EthernetConstants.ETHERNET_ADDRESS_LENGTH)
			throw new IllegalArgumentException("ethernet address must have 6 bytes");
		System.arraycopy(address, 0, this.addressBytes, 0, EthernetConstants.ETHERNET_ADDRESS_LENGTH);
		this.hashCode = computeChecksum(this.addressBytes);
	}

	/**
	 * create an ethernet address from a buffer containing 6 or more bytes. the buffer position is increased by 6 bytes.
	 * 
	 * @param buffer
	 *            the buffer containing the address
	 */
	public EthernetAddress(ByteBuffer buffer) {
		if (buffer.remaining() < EthernetConstants.ETHERNET_ADDRESS_LENGTH)
			throw new IllegalArgumentException("buffer must have at least 6 bytes remaining");
		buffer.get(this.addressBytes);
		this.hashCode = computeChecksum(this.addressBytes);
	}

	/**
	 * compute the hashcode.
	 * 
	 * @param addressBytes
	 *            the address bytes
	 * @return the hashcode
	 */
	private static int computeChecksum(byte[] addressBytes) {
		int hashTemp = addressBytes[0] & 0xFF;
		hashTemp = (hashTemp << 8) | (addressBytes[1] & 0xFF);
		hashTemp = (hashTemp << 8) | (addressBytes[2] & 0xFF);
		hashTemp = (hashTemp << 8) | (addressBytes[3] & 0xFF);

		return hashTemp;

	}

	public boolean equals(Object obj) {
		if (!(obj instanceof EthernetAddress))
			return false;
		EthernetAddress other = (EthernetAddress) obj;

		return HashUtil.areEqual(this.addressBytes, other.addressBytes);

	}

	public int hashCode() {
		return this.hashCode;
	}

	/**
	 * java string representation.
	 * 
	 * @return the <code>String</code>-representation of the address
	 */
	public String toString() {
		StringBuffer stringRepresentation = new StringBuffer();

		for (int i = 0; i < EthernetConstants.ETHERNET_ADDRESS_LENGTH; i++) {
			stringRepresentation.append(ByteUtil.toHex(this.addressBytes[i]));
			if (i + 1 < EthernetConstants.ETHERNET_ADDRESS_LENGTH)
				stringRepresentation.append(":");
		}

		return stringRepresentation.toString();
	}

	/* (non-Javadoc)
	 * @see ch.cydarel.iam.mcast.net.Address#serializeAddress(java.nio.ByteBuffer)
	 */
	public void serializeAddress(ByteBuffer buffer) {
		buffer.put(this.addressBytes);

	}

}
