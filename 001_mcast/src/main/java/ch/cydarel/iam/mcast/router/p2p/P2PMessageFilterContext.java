/*
 * Services a filter uses to act on peers: send on a connection, look one up or close it by its
 * address pair, or open one to a remote address.
 */
package ch.cydarel.iam.mcast.router.p2p;

import ch.cydarel.iam.mcast.core.PeerConnection;
import ch.cydarel.iam.mcast.router.p2p.message.P2PMessage;

import java.io.IOException;
import java.net.InetSocketAddress;

public interface P2PMessageFilterContext {
    public void sendMessage(ConnectionInformation connection, P2PMessage p2pMessage);

    public PeerConnection getPeerConnectionFor(ConnectionInformation connection);

    public void closeConnection(ConnectionInformation ci);

    public void openConnection(InetSocketAddress remote) throws IOException;
}
