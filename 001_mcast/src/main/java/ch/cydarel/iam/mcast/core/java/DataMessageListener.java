/*
 * Receives a data payload from a Java peer connection, and is told when a peer connection closes.
 */
package ch.cydarel.iam.mcast.core.java;

import java.nio.ByteBuffer;

import ch.cydarel.iam.mcast.core.PeerConnection;

public interface DataMessageListener  {
	public void onNewDataMessage(JavaPeerConnection peer, ByteBuffer data);
	public void onPeerConnectionClosed(PeerConnection peer);
}
