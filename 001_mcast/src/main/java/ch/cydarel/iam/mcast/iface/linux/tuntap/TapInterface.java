/*
 * Opens a tap interface for a local IPv4 address through the native tuntap library and keeps its
 * int descriptor for raw frame reads and writes. A read of zero bytes marks the object closed, and
 * every later read throws IOException. For each frame it reads, main prints the frame parsed as
 * Ethernet. It then sends a UDP packet to a multicast address, inside an Ethernet frame whose
 * destination MAC comes from createMulticastAddress.
 */
package ch.cydarel.iam.mcast.iface.linux.tuntap;

import ch.cydarel.iam.mcast.net.ethernet.EthernetAddress;
import ch.cydarel.iam.mcast.net.ethernet.EthernetPacket;
import ch.cydarel.iam.mcast.net.ip.udp.UDPPacket;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.ByteBuffer;

public class TapInterface {

	static {
		// java.library.path is where System.loadLibrary searches for tuntap.
		System.out.println("java.library.path: "+System.getProperty("java.library.path"));
		System.loadLibrary("tuntap");
	}
	private final int descriptor;
	
	private TapInterface (int fd) {
		this.descriptor = fd;
	}
	
	/**
	 * Only readPacket sets this, on a zero-byte read; close() leaves it false, and writePacket
	 * never checks it.
	 */
	private boolean closed = false;
	
	public int readPacket (byte[] buffer) throws IOException{
		if (closed) throw new IOException ("tap socket closed");
		int numBytes = readPacket(descriptor, buffer);
		if (numBytes == 0) {
			closed = true;
		}
		return numBytes;
	}
	
	
	public void writePacket (byte[] packet, int length) throws IOException {
		sendPacket (descriptor, packet, length);
	}
	
	public void close () throws IOException {
		System.out.println("++++++++ closing tap interface");
		closeInterface(descriptor);
		System.out.println("---------- closed tap interface ");
	}
	
	private static native int openNewInterface (byte[] localAddress);
	
	private static native int readPacket (int fd, byte[] buffer) throws IOException;
	
	private static native void sendPacket (int fd, byte[] buffer, int length) throws IOException;
	
	private static native void closeInterface (int fd) throws IOException;
	
	public static TapInterface openNewTapInterface (Inet4Address interfaceAddress) {
		
		return new TapInterface(openNewInterface(interfaceAddress.getAddress()));
	}
	
	private static EthernetAddress createMulticastAddress (Inet4Address ipv4Address) {
		byte[] address = ipv4Address.getAddress();
		byte byte4 = (byte) (address [1] & 127);
		byte[] mcastMac = new byte[]{1, 0, 94, byte4, address[2], address[3]};
		
		return new EthernetAddress(mcastMac);
	}
	
	public static void main (String argv[]) throws Exception{
		// the interface address is the first argument, if given
		Inet4Address ifaceAddress = argv.length > 0 ? (Inet4Address) InetAddress.getByName(argv[0]) :
			(Inet4Address) InetAddress.getByAddress(new byte[]{1, 2, 3, 3});
				
		TapInterface ti = openNewTapInterface(ifaceAddress);
		
		// One array serves both reads and writes; bb wraps it, so serializing into bb fills
		// buffer.
		byte[] buffer = new byte[65536];
		ByteBuffer bb = ByteBuffer.wrap(buffer);
		EthernetAddress etherAdd = new EthernetAddress(new byte[]{1, 2 ,3 ,4, 5, 6});
		while (true) {
			int readBytes = ti.readPacket(buffer);
			
			bb.position(0);
			// The limit stops parsing at the end of this frame rather than at the end of the
			// array.
			bb.limit(readBytes);
			EthernetPacket ep =
				EthernetPacket.createPacket(bb);
			System.out.println("received packet: "+ep);
			
			UDPPacket udpPacket = 
				new UDPPacket((short)9875, (short)9875, "Helloo113".getBytes());
			
			udpPacket.setTimeToLive((byte) 1);
			udpPacket.setFlags((byte) 2);
			
			Inet4Address destination = 
				(Inet4Address) InetAddress.getByAddress(new byte[]{(byte)0xef, (byte)0xff, (byte)0xff, (byte)0xfe});
			Inet4Address source = 
				(Inet4Address) InetAddress.getByAddress(new byte[]{1, 2, 3, 4});
			udpPacket.setSourceAddress(source);
			udpPacket.setDestinationAddress(destination);
			
			EthernetPacket sendPacket = new EthernetPacket(createMulticastAddress(destination), etherAdd, udpPacket);
			// clear resets position to 0 and limit to capacity; after serializing, the position is
			// the frame length handed to writePacket.
			bb.clear();
			sendPacket.serializePacket(bb);
			ti.writePacket(buffer, bb.position());
		}
			
	}
	
}
