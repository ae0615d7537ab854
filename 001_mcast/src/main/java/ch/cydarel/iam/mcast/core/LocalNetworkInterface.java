/*
 * Base for a local network interface, identified by name and address, that also acts as a
 * multicast routing destination. Subclasses feed received IPv4 packets into onIPV4Packet, which
 * passes each packet to the listeners registered for its protocol number. Subclasses call
 * onLocalNetworkInterfaceClosed to tell shutdown listeners. Both kinds of listener are kept in
 * plain lists that refuse duplicates, and they are called synchronously in registration order.
 */
package ch.cydarel.iam.mcast.core;

import ch.cydarel.iam.mcast.net.ip.IPV4Packet;

import java.net.InetAddress;
import java.util.ArrayList;

public abstract class LocalNetworkInterface implements MulticastRoutingDestination {
	private final String name;
	private final InetAddress address;
	/**
	 * One listener list per IP protocol number 0..255, created on first registration; a null slot
	 * means no listener was ever added for that protocol.
	 */
	private final ArrayList[] v4PacketListeners = new ArrayList[256];
	private final ArrayList localNetworkInterfaceEventListener = new ArrayList();
	
	public LocalNetworkInterface(String name, InetAddress address){
		if(name == null) throw new IllegalArgumentException("name should not be null");
		this.name = name;

		if(address == null) throw new IllegalArgumentException("address should not be null");
		this.address = address;
	}
	
	public abstract void close();
	
	public String getName(){
		return name;
	}
	
	/**
	 * Uses the same two fields as equals, so equal interfaces hash alike.
	 */
	public int hashCode(){
		return name.hashCode() ^ address.hashCode();
	}
	
	public boolean equals(Object o){
		if(this == o) return true;
		if(!(o instanceof LocalNetworkInterface)) return false;
		LocalNetworkInterface other = (LocalNetworkInterface) o;
		return other.name.equals(name) && other.address.equals(address); 
	}
	
	public void addIPV4PacketListener(byte ipProtocol, IPV4PacketListener listener){
		if(listener == null) throw new IllegalArgumentException("listener should not be null");
		// Masking turns the signed byte into an index: protocol byte -1 maps to slot 255 rather
		// than to a negative index.
		ArrayList listenerList = v4PacketListeners[ipProtocol & 0xFF];
		if(listenerList == null){
			listenerList = new ArrayList();
			v4PacketListeners[ipProtocol & 0xFF] = listenerList;
		}
		if(!listenerList.contains(listener)){
			listenerList.add(listener);
		}
	}
	
	public void removeIPV4PacketListener(byte ipProtocol, IPV4PacketListener listener){
		if(listener == null) throw new IllegalArgumentException("listener should not be null");
		v4PacketListeners[ipProtocol & 0xFF].remove(listener);
	}
	
	protected final void onIPV4Packet(IPV4Packet packet){
		if(packet == null) throw new IllegalArgumentException("packet should not be null");
		
		// Masked the same way as at registration, so the packet reaches the slot its listeners
		// were added to.
		int protocol = packet.getProtocol() & 0xFF;
		if(v4PacketListeners[protocol] != null){
			// The size is reread on each pass, so a listener added during dispatch is also called
			// for this packet; a listener that throws stops delivery to those after it.
			for(int i=0;i<v4PacketListeners[protocol].size();i++){
				((IPV4PacketListener)v4PacketListeners[protocol].get(i)).onIPPacket(this, packet);
			}
		}
	}
	
	protected final boolean hasCookedListener(byte protocol){
		// True once a list exists for the protocol; lists are never set back to null, so this
		// stays true after all of that protocol's listeners are removed.
		int proto = protocol & 0xFF;
		return v4PacketListeners[proto] != null;
	}
	
	public void addLocalNetworkInterfaceEventListener(LocalNetworkInterfaceEventListener listener){
		if(listener == null) throw new IllegalArgumentException("listener should not be null");
		if(!localNetworkInterfaceEventListener.contains(listener)) localNetworkInterfaceEventListener.add(listener);
	}
	
	public void removeLocalNetworkInterfaceEventListener(LocalNetworkInterfaceEventListener listener){
		if(listener == null) throw new IllegalArgumentException("listener should not be null");
		localNetworkInterfaceEventListener.remove(listener);
	}
	
	protected void onLocalNetworkInterfaceClosed(){
		for(int i=0;i<localNetworkInterfaceEventListener.size();i++){
			((LocalNetworkInterfaceEventListener)localNetworkInterfaceEventListener.get(i)).onLocalNetworkInterfaceShutdown(this);
		}
	}
}
