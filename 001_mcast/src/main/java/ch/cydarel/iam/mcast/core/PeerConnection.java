/*
 * Base for a connection to a remote peer, identified by its local and remote socket addresses and
 * usable as a routing destination. Subclasses implement sending and closing. They report incoming
 * messages through onNewMessage and the end of the connection through onConnectionClosed. Both fan
 * out synchronously to the registered listeners in order. Both addresses are required at
 * construction.
 */
package ch.cydarel.iam.mcast.core;

import ch.cydarel.iam.mcast.router.p2p.ConnectionInformation;
import ch.cydarel.iam.mcast.router.p2p.message.P2PMessage;

import java.net.InetSocketAddress;
import java.util.ArrayList;

public abstract class PeerConnection implements MulticastRoutingDestination {
	private final ArrayList<PeerConnectionListener> listeners = new ArrayList<PeerConnectionListener>();	
	private final ConnectionInformation connectionInformation; 
	
	public PeerConnection(InetSocketAddress localAddress, InetSocketAddress peerAddress){
		if(localAddress == null) throw new IllegalArgumentException("localAddress should not be null");
		if(peerAddress == null) throw new IllegalArgumentException("peerAddress should not be null");
		this.connectionInformation = new ConnectionInformation(localAddress, peerAddress);
	}
	
	/**
	 * Identity rests entirely on the connection information, so two objects built for the same
	 * address pair compare equal and hash alike.
	 */
	public int hashCode(){
		return connectionInformation.hashCode();
	}

	public boolean equals(Object o) {
		if(this == o) return true;
		if(!(o instanceof PeerConnection)) return false;
		PeerConnection other = (PeerConnection) o;
		return this.connectionInformation.equals(other.connectionInformation);
	}

	public abstract void sendMessage(P2PMessage message);
	
	public void addPeerMessageListener(PeerConnectionListener listener){
		if(listener == null) throw new IllegalArgumentException("listener should not be null");
		if(!listeners.contains(listener)) listeners.add(listener);
	}
	
	public void removePeerMessageListener(PeerConnectionListener listener){
		listeners.remove(listener);
	}
	
	protected void onNewMessage(P2PMessage msg){
		if(msg == null) throw new IllegalArgumentException("msg should not be null");
		// Delivery runs on the caller's thread; a listener that throws stops delivery to those
		// after it, and the exception reaches the caller.
		for(int i=0;i<listeners.size();i++){
			listeners.get(i).onPeerMessage(this, msg);
		}
	}
	
	protected void onConnectionClosed() {
		// Thread.interrupted clears a pending interrupt so that listener code which blocks or
		// waits is not cut short by it. The flag is restored afterwards so the caller still sees
		// the interrupt.
		boolean isInterrupted = Thread.interrupted();
		for(int i=0;i<listeners.size();i++){
			listeners.get(i).onPeerConnectionClosed(this);
		}
		if(isInterrupted){
			Thread.currentThread().interrupt();
		}
	}
	
	public String toString(){
		return "PeerConnection("+connectionInformation+")";
	}

	public abstract void close();
	
	public ConnectionInformation getConnectionInformation() {
		return connectionInformation;
	}
}
