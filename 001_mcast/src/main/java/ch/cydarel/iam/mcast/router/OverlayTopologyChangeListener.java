/*
 * Callbacks for adding or removing a group's connection to a viewer socket address.
 */
package ch.cydarel.iam.mcast.router;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public interface OverlayTopologyChangeListener {

    public void removeConnection(InetAddress group, InetSocketAddress viewer);

    public void addConnection(InetAddress group, InetSocketAddress viewer);

}
