/*
 * Top-level contract of the multicast service. It exposes the routing table and the current peer
 * connections, opens virtual interfaces for a group address, and connects to peers with a
 * callback. It reports its server port and sends connection events to listeners, and it is driven
 * through start and stop.
 */
package ch.cydarel.iam.mcast.core;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

public interface MulticastCore {
	public MulticastRoutingTable getRoutingTable();
	public List getCurrentPeerConnections();
	public LocalNetworkInterface openVirtualInterface(InetAddress ipToSubscribe) throws IOException;
	public void connectToPeer(InetSocketAddress peer, ConnectCallback callback);
	public int getServerPort();
	public void addConnectionStatusEventListener(ConnectionStatusEventListener connectionStatusEventListener);
	public void removeConnectionStatusEventListener(ConnectionStatusEventListener connectionStatusEventListener);
	public void start() throws IOException;
	public void stop();


}
