/*
 * Offers sending a message to a Pastry Id and a per-address master check, which returns false.
 */
package ch.cydarel.iam.mcast.router.pastry;

import java.net.InetAddress;

import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.Message;

public class PeerContext {

    public void sendMessage(final Id destination, final Message message) {

    }

    public boolean isMasterFor(final InetAddress address) {
        return false;
    }
}
