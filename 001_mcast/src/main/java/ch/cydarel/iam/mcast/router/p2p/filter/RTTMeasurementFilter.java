/*
 * Filter with no state and no effect: handleMessage returns false for every message, so in a
 * PeerInstance chain each message passes on to later filters, and all other callbacks do nothing.
 */
package ch.cydarel.iam.mcast.router.p2p.filter;

import ch.cydarel.iam.mcast.router.p2p.ConnectionInformation;
import ch.cydarel.iam.mcast.router.p2p.P2PMessageFilter;
import ch.cydarel.iam.mcast.router.p2p.P2PMessageFilterContext;
import ch.cydarel.iam.mcast.router.p2p.message.P2PMessage;

public class RTTMeasurementFilter implements P2PMessageFilter {

    public boolean handleMessage(
            ConnectionInformation connection,
            P2PMessage message) {
        return false;
    }

    public void onNewPeerConnection(ConnectionInformation connection) {
    }

    public void onPeerConnectionClosed(ConnectionInformation connection) {
    }

    /**
     * The context is not kept, so this filter cannot send or close.
     */
    public void setContext(P2PMessageFilterContext context) {
    }

    public void start() {
    }

    public void stop() {
    }

}
