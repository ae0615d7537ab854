/*
 * Wraps one open capture descriptor and reads its link-layer type once, at construction.
 */
package ch.cydarel.iam.mcast.iface.linux.pcap;

public class PacketStream {
	
	private final long handle;
	private long filter = 0;
	private final int datalinkType;
	
	PacketStream (long handle) {
		this.handle = handle;
		datalinkType = Jpcap.pcapDatalink(handle);
	}
	
	public void setFilter (String filterCode) throws PcapException {
		// Zero means no filter has been compiled yet; an earlier filter is freed before its
		// replacement is compiled.
		if (filter != 0) Jpcap.pcapFreeCode(filter);
		filter = Jpcap.pcapCompile(handle, filterCode, 0);
		Jpcap.pcapSetFilter(handle, filter);
	}
	
	public CapturedPacket nextPacket () throws PcapException {
		CapturedPacket aCapturedPacket = null;
		// Calls pcapRead again each time it returns null, so this method returns only a non-null
		// packet.
		while (aCapturedPacket == null) {
			aCapturedPacket = Jpcap.pcapRead(handle);
		}
		return aCapturedPacket;
	}
	
	public int loop (CapturedPacketReceiver receiver, int numPackets) {
		return Jpcap.pcapLoop(handle, numPackets, receiver);
	}
	
}
