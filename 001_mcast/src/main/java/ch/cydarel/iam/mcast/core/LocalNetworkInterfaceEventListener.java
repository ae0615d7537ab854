/*
 * Listener told when a local network interface shuts down, receiving that interface.
 */
package ch.cydarel.iam.mcast.core;

public interface LocalNetworkInterfaceEventListener {
	public void onLocalNetworkInterfaceShutdown(LocalNetworkInterface nwi);
}
