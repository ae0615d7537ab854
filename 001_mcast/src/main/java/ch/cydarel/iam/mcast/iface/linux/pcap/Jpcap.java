/*
 * Binds the native jpcap capture library and exposes its calls as static methods that work on a
 * long capture descriptor. openLive wraps the descriptor in a PacketStream, which makes the
 * filter, read and loop calls. main opens a device, installs a filter and prints each captured
 * packet parsed as IPv4.
 */
package ch.cydarel.iam.mcast.iface.linux.pcap;

import ch.cydarel.iam.mcast.net.ip.MalformedPacketException;

public class Jpcap {

	static {
		
		// Runs once when the class is initialized, so the library is loaded before any native
		// method here is first called.
		System.loadLibrary("jpcap");
	}
	
	
	public static PacketStream openLive (String device, int snaplen, boolean promisc, long timeout) throws PcapException {
		return new PacketStream(pcapOpenLive(device, snaplen, promisc, timeout));
	}

	
	static native long pcapOpenLive (String device, int snaplen, boolean promisc, long timeout) throws PcapException;
	
	static native long pcapCompile (long descriptor, String filterCode, int optimize) throws PcapException;
	
	static native void pcapSetFilter (long descriptor, long filter) throws PcapException;
	
	static native void pcapFreeCode (long filter) throws PcapException;
	
	static native CapturedPacket pcapRead (long descriptor) throws PcapException;
	
	static native int pcapDatalink (long descriptor);
	
	static native int pcapLoop(long descriptor, int numPackets, CapturedPacketReceiver aReceiver);
	
	public static void main (String[] argv) throws Exception {
		// device and filter are the arguments, if given
		PacketStream stream = Jpcap.openLive(argv.length > 0 ? argv[0] : "eth1", 21600, true, 1);
		stream.setFilter(argv.length > 1 ? argv[1] : "icmp");
		
		stream.loop(new CapturedPacketReceiver() {

			public void onCapturedPacket(CapturedPacket capturedPacket) {
				try {
					System.out.println("next packet: "+capturedPacket.getIPPacket());
				} catch (MalformedPacketException e) {
					e.printStackTrace();
				}
			}
			
		}, -1);
		
	}
}
