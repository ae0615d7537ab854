/*
 * Holds one packet handed over by the native capture layer: a timestamp, two lengths, the
 * link-layer type and the raw frame bytes. getIPPacket skips the link-layer header, whose size
 * headerLength picks from the stored type, and parses the rest as an IPv4 packet.
 */
package ch.cydarel.iam.mcast.iface.linux.pcap;

import ch.cydarel.iam.mcast.net.ip.IPV4Packet;
import ch.cydarel.iam.mcast.net.ip.MalformedPacketException;
import ch.cydarel.iam.mcast.net.ip.util.ByteBufferUtil;

import java.nio.ByteBuffer;
import java.util.Date;

public class CapturedPacket {
	
	private final long timestamp;
	private final int caplen;
	private final int len;
	private final int datalinkType;
	/**
	 * The constructor stores this array and getData returns it without copying, so a change made
	 * through either reference shows up in getIPPacket and toString.
	 */
	private final byte[] data;
		
	public CapturedPacket(long timestamp, int caplen, int len, int datalinkType, byte[] data) {
		super();
		this.timestamp = timestamp;
		this.caplen = caplen;
		this.len = len;
		this.datalinkType = datalinkType;
		this.data = data;
	}
	
	public int getCaplen() {
		return caplen;
	}
	
	public byte[] getData() {
		return data;
	}
	
	public int getLen() {
		return len;
	}

	public long getTimestamp() {
		return timestamp;
	}
	
	@Override
	public String toString() {
		// new Date reads the timestamp as milliseconds since the epoch.
		return "capturedPacket("+new Date(timestamp)+", "+ByteBufferUtil.byteBufferToString(ByteBuffer.wrap(data))+")";
	}
	
	public IPV4Packet getIPPacket () throws MalformedPacketException {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		// For Ethernet (type 1) parsing starts at byte 14. If data is shorter than the header,
		// position throws IllegalArgumentException, not MalformedPacketException.
		buffer.position(headerLength(datalinkType));
		return IPV4Packet.createIPV4Packet(buffer);
	}
	
	/**
	 * Link-layer header size: 14 bytes for Ethernet (two 6-byte MACs plus a 2-byte type), 4 for
	 * DLT_NULL (the address family), and 16 for every other type, including those with no case here.
	 */
	private static int headerLength(int datalinkType) {
		switch(datalinkType) {
			case DLT_NULL:
				return 4;
			case DLT_EN10MB:
				return 14;
			default:
				return 16;
		}
	}
	
	private static final int DLT_NULL = 0;
	private static final int DLT_EN10MB = 1;
	private static final int DLT_EN3MB = 2;
	private static final int DLT_AX25 = 3;
	private static final int DLT_PRONET = 4;
	private static final int DLT_CHAOS = 5;
	private static final int DLT_IEEE802 = 6;
	private static final int DLT_ARCNET = 7;
	private static final int DLT_SLIP = 8;
	private static final int DLT_PPP = 9;
	private static final int DLT_FDDI = 10;
	
}
