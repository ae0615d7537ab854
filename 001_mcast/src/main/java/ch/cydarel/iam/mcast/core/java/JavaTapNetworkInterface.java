/*
 * Bridges a Linux tap device and the routing code at the level of Ethernet frames carrying IPv4. A
 * background thread reads frames from the tap device into its own buffer. For IPv4 frames it
 * builds a parsed packet only when a listener wants that protocol, then passes the same bytes,
 * positioned at the IP header, to each raw listener. The two send methods work the other way: they
 * put an Ethernet header in front, whose destination is either a multicast Ethernet address
 * derived from the IPv4 destination or the interface's own address. They then write the frame
 * through the shared send buffer, which both methods guard with this object's lock.
 */
package ch.cydarel.iam.mcast.core.java;

import ch.cydarel.iam.mcast.core.IPV4PacketListener;
import ch.cydarel.iam.mcast.core.LocalNetworkInterface;
import ch.cydarel.iam.mcast.core.LocalNetworkInterfaceEventListener;
import ch.cydarel.iam.mcast.iface.linux.tuntap.TapInterface;
import ch.cydarel.iam.mcast.net.Packet;
import ch.cydarel.iam.mcast.net.ethernet.EthernetAddress;
import ch.cydarel.iam.mcast.net.ethernet.EthernetConstants;
import ch.cydarel.iam.mcast.net.ethernet.EthernetPacket;
import ch.cydarel.iam.mcast.net.ip.IPProtocolConstants;
import ch.cydarel.iam.mcast.net.ip.IPV4Packet;
import ch.cydarel.iam.mcast.net.ip.MalformedPacketException;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A java network interface based on the tuntap implementation.
 */
public class JavaTapNetworkInterface extends LocalNetworkInterface implements JavaMulticastRoutingDestination {

	/**
	 * Size of the send buffer, and so the largest frame the send methods can build; the reading
	 * thread has its own 8192-byte buffer.
	 */
	private static final int MAX_PACKET_SIZE = 4096;
	private static final Log log = LogFactory.getLog(JavaTapNetworkInterface.class);
	private final TapInterface realInterface;
	private final TapThread readingThread = new TapThread();
	/**
	 * Source address of every sent frame, and the destination of frames whose IPv4 destination is
	 * not multicast.
	 */
	private final EthernetAddress interfaceAddress = new EthernetAddress(new byte[] {0, 0x0B, 0x6b, 0x57, 0x3e, 0x09});
	/**
	 * The backing array is kept so that writePacket can take the array and a length directly.
	 */
	private final byte[] bufferArray = new byte[MAX_PACKET_SIZE];
	private final ByteBuffer buffer = ByteBuffer.wrap(bufferArray);
	// copied on write: the reading thread walks it while others add or remove listeners
	private final List rawIPPacketListeners = new CopyOnWriteArrayList();
	
	private class TapThread extends Thread{

		/**
		 * The protocol byte sits 9 bytes into the IPv4 header, which follows the 14-byte Ethernet
		 * header, so it is at frame offset 23.
		 */
		private static final int IPV4_PROTOCOL_NUMBER_OFFSET = 9;
		private static final int ETHERNET_HEADER_LENGTH = 14;
		private final byte[] buffer = new byte[8192];
		private final ByteBuffer wrapper = ByteBuffer.wrap(buffer);
		
		@Override
		public void run() {
			try {
				while (!interrupted()) {
					// readPacket fills the array and returns the frame length; the wrapper is then
					// bounded to that length so only this frame is visible.
					int read = realInterface.readPacket(buffer);
					wrapper.clear();
					wrapper.limit(read);
					// Frames of any other EtherType are dropped without notice.
					if (PacketHelper.isIPV4Packet(wrapper)) {
						byte proto = wrapper.get(wrapper.position() + ETHERNET_HEADER_LENGTH + IPV4_PROTOCOL_NUMBER_OFFSET);
						int originalPosition = wrapper.position();
						int originalLimit = wrapper.limit();
						//does someone want the parsed packet?
						if (hasCookedListener(proto)) {
							try {
								EthernetPacket ep = EthernetPacket.createPacket(wrapper);
								Packet transported = ep.getTransportedPacket();
								if (transported instanceof IPV4Packet) {
									onIPV4Packet((IPV4Packet) transported);
								}
							} catch (MalformedPacketException e) {
								log.warn(e);
							}
						}
						//now the ones which want to have the raw packet
						for (Object l : rawIPPacketListeners) {
							RawIPPacketListener listener = (RawIPPacketListener) l;
							// Position and limit are reset for each listener since parsing or an
							// earlier listener may have moved them; the bytes are overwritten by
							// the next read.
							wrapper.position(originalPosition+ETHERNET_HEADER_LENGTH); //points now to the IP packet
							wrapper.limit(originalLimit);
							listener.onNewRawIPPacket(JavaTapNetworkInterface.this, wrapper);
						}
					}
				}
			} catch (IOException e) {
				// A read failure ends the thread, and the finally block closes the device.
				log.warn(e);
			} finally {
				try {
					realInterface.close();
				} catch (IOException e) {
					log.warn(e);
				}
			}
		}

	}

	/**
	 * The tap device is opened at once, but nothing is read until start is called.
	 */
	public JavaTapNetworkInterface(InetAddress address) throws IOException {
		//TODO generate name!
		super("tap0", address);
		realInterface = TapInterface.openNewTapInterface((Inet4Address) address);
	}

	public void start() {
		readingThread.start();
	}

	/**
	 * Send a packet over the network interface.
	 * 
	 * @param packet
	 */
	public synchronized void sendIPV4Packet(IPV4Packet packet, int priority) {
		EthernetAddress destinationAddress;
		// A multicast IPv4 destination maps to an Ethernet group address; every other destination
		// uses the interface's own address.
		if (packet.getDestinationAddress().isMulticastAddress()) {
			destinationAddress = createMulticastAddress(packet.getDestinationAddress());
		} else {
			destinationAddress = interfaceAddress;
		}
		EthernetPacket ep = new EthernetPacket(destinationAddress, interfaceAddress, packet);
		//now write the packet over the network
		buffer.clear();
		int packetLength = ep.getPacketLength();
		// The limit bounds serialization to the frame length, and exactly packetLength bytes of
		// bufferArray are then written.
		this.buffer.limit(packetLength);
		ep.serializePacket(buffer);
		try {
			realInterface.writePacket(bufferArray, packetLength);
		} catch (IOException e) {
			//TODO: this is really bad!
			//we have to notify someone!
			log.error(e);
		}
	}
	
	/* (non-Javadoc)
	 * @see ch.cydarel.iam.mcast.core.LocalNetworkInterface#close()
	 */
	@Override
	public void close() {
		// The reading thread stops once it is back at its loop check and then closes the device in
		// its finally block.
		readingThread.interrupt();
	}

	/**
	 * Converts an IP multicast-address to a Ethernet multicast address .
	 * 
	 * @param address
	 *            the address to convert. Must be a IP multicast address
	 * @return the according ethernet address.
	 */
	private static EthernetAddress createMulticastAddress(Inet4Address address) {
		byte[] inet = address.getAddress();
		byte third = (byte) (inet[1] & 0x7F); 
		return new EthernetAddress(new byte[] {0x01, 0x00, 0x5E, third, inet[2], inet[3]});
	}
	
	/**
	 * Demo that opens an interface for the first argument's address or a default one, prints the
	 * UDP and ICMP packets it receives, and closes after a fixed wait.
	 */
	public static void main(String[] argv) throws Exception {
		// the interface address is the first argument, if given
		JavaTapNetworkInterface jtni = new JavaTapNetworkInterface(argv.length > 0 ? Inet4Address.getByName(argv[0]) :
			(Inet4Address)Inet4Address.getByAddress(new byte[] {0x01, 0x02, 0x03, 0x04}));
		jtni.addLocalNetworkInterfaceEventListener(new LocalNetworkInterfaceEventListener() {
			
			public void onLocalNetworkInterfaceShutdown(LocalNetworkInterface iface) {
				System.out.println(iface.getName() + " shut down");					
			}
		});
		// UDP
		jtni.addIPV4PacketListener(IPProtocolConstants.UDP, new IPV4PacketListener() {
			
			/* (non-Javadoc)
			 * @see ch.cydarel.iam.mcast.core.IPV4PacketListener#onIPPacket(ch.cydarel.iam.mcast.core.LocalNetworkInterface, ch.cydarel.iam.mcast.net.ip.IPV4Packet)
			 */
			public void onIPPacket(LocalNetworkInterface iface, IPV4Packet packet) {
				System.out.println("packet received "+packet );
			}
		});
		// ICMP
		jtni.addIPV4PacketListener(IPProtocolConstants.ICMP, new IPV4PacketListener() {
			
			/* (non-Javadoc)
			 * @see ch.cydarel.iam.mcast.core.IPV4PacketListener#onIPPacket(ch.cydarel.iam.mcast.core.LocalNetworkInterface, ch.cydarel.iam.mcast.net.ip.IPV4Packet)
			 */
			public void onIPPacket(LocalNetworkInterface iface, IPV4Packet packet) {
				System.out.println("ICMP packet received "+packet );
			}
		});
		jtni.start();
		// Keeps the demo running for 112 seconds before closing.
		Thread.sleep(112000);
		jtni.close();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "TapInterface("+super.getName()+")";
	}
	
	public synchronized void addRawIPPacketListener(RawIPPacketListener listener) {
		this.rawIPPacketListeners.add(listener);
	}
	
	public synchronized void removeRawIPPacketListener(RawIPPacketListener listener) {
		this.rawIPPacketListeners.remove(listener);
	}

	/**
	 * Writes the same 6-byte group address as createMulticastAddress from an int: 0xEF810203
	 * masked with 0x007FFFFF gives 0x010203, so the int written is 0x5E010203.
	 */
	private static void serializeMulticastAddress(ByteBuffer buffer, int address) {
		buffer.put((byte) 0x01);
		buffer.put((byte) 0x00);
		int mangled = 0x5E000000 | (address & 0x007FFFFF);
		buffer.putInt(mangled);		
	}

	public synchronized void sendRawIPV4Packet(ByteBuffer packet, int priority) {
		buffer.clear();
		// The packet must start at its IPv4 header, as raw listeners receive it, because the
		// destination is read relative to its position.
		int destinationAddress = packet.getInt(packet.position() + IPProtocolConstants.IPV4_DESTINATION_ADDRESS_OFFSET);
		//serialize the destination
		if ((destinationAddress & 0xF0000000) == 0xE0000000) {
			serializeMulticastAddress(buffer, destinationAddress);
		} else {
			interfaceAddress.serializeAddress(buffer);
		}
		// The source is always the interface address, followed by the IPv4 EtherType.
		interfaceAddress.serializeAddress(buffer);
		buffer.putShort(EthernetConstants.ETH_P_IP);
		// put consumes the packet, so afterwards position equals the total frame length that is
		// written.
		buffer.put(packet);
		try {
			realInterface.writePacket(bufferArray, buffer.position());
		} catch (IOException e) {
			//TODO: this is really bad!
			//we have to notify someone!
			log.error(e);
		}		
	}
	
}
