/*
 * Manages overlay group membership: it is built from a local bind address and a bootstrap address,
 * joins a group with a listener and a QoS requirement, and leaves a group by address alone.
 */
package ch.cydarel.iam.mcast.router;

import ch.cydarel.iam.mcast.router.qos.QoSRequirement;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class OverlayNetworkManager {

    public OverlayNetworkManager(InetSocketAddress bindAddress, InetSocketAddress bootstrap)
    {

    }

    public void joinInetGroup(InetAddress group, OverlayNetworkListener listener, QoSRequirement requirement) {
    }


    public void leaveInetGroup(InetAddress group) {
    }


    /**
     * Returns null, so callers must handle a missing address.
     */
    public InetAddress allocateInterfaceAddress() {
        return null;
    }
}
