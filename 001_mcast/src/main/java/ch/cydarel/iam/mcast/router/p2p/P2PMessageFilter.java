package ch.cydarel.iam.mcast.router.p2p;

import ch.cydarel.iam.mcast.router.p2p.message.P2PMessage;

/**
 * this filter is called for every message received from a peer.
 * the order in which the filters are arranged determines their behavior.
 * 
 * If the filter can handle a message, it returns true. then the message will be dropped.
 */
public interface P2PMessageFilter {
    /**
     * Returning true ends the chain, so filters after this one never see the message.
     */
    public boolean handleMessage(ConnectionInformation connection, P2PMessage message);
    public void onNewPeerConnection(ConnectionInformation connection);
    public void onPeerConnectionClosed(ConnectionInformation connection);
    /**
     * PeerInstance calls this once, when the filter is added.
     */
    public void setContext(P2PMessageFilterContext context);
    public void start();
    public void stop();
}
