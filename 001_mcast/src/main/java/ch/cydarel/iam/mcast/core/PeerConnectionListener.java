/*
 * Receives each message arriving on a peer connection, and the connection's closure.
 */
package ch.cydarel.iam.mcast.core;

import ch.cydarel.iam.mcast.router.p2p.message.P2PMessage;

public interface PeerConnectionListener {
	public void onPeerMessage(PeerConnection peer, P2PMessage msg);
	public void onPeerConnectionClosed(PeerConnection peer);
}
