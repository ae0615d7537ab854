/*
 * Contract for joining and leaving a multicast group by its address.
 */
package ch.cydarel.iam.mcast.router;

import java.net.InetAddress;

public interface OverlayNetwork {

    public void joinGroup(InetAddress groupAddress);

    public void leaveGroup(InetAddress groupAddress);
}
