/*
 * Receives the result of a peer connect attempt: the opened connection, or the target address and
 * failure.
 */
package ch.cydarel.iam.mcast.core;

import java.io.IOException;
import java.net.InetSocketAddress;

public interface ConnectCallback {
	public void connectionOpen(PeerConnection peer);
	public void connectFailed(InetSocketAddress address, IOException e);
}
