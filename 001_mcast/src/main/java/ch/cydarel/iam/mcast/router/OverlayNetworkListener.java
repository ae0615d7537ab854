/*
 * Callbacks for adding or removing a link to a peer socket address for a group, each qualified by
 * a QoS requirement.
 */
package ch.cydarel.iam.mcast.router;

import ch.cydarel.iam.mcast.router.qos.QoSRequirement;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public interface OverlayNetworkListener {

    public void addLink(InetSocketAddress peerAddress, InetAddress group, QoSRequirement requirement);

    public void removeLink(InetSocketAddress peerAddress, InetAddress group, QoSRequirement requirement);
}
