/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.pastry.socket.nat;

import java.net.InetAddress;

import rice.environment.Environment;

/** No address translation: the node is reached at its bind address. */
public class StubNATHandler {
	public StubNATHandler(Environment environment, InetAddress address) {
	}
}
