/*
 * Listener told when a new peer connection opens, or when connecting to an address fails with an
 * I/O error.
 */
package ch.cydarel.iam.mcast.core;

import java.io.IOException;
import java.net.InetSocketAddress;

public interface ConnectionStatusEventListener {
	void onNewPeerConnectionOpen(PeerConnection newPeer);
	void onPeerConnectFailed(InetSocketAddress address, IOException e);

}
