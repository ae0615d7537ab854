/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.pastry.socket;

import java.net.InetSocketAddress;

import rice.pastry.Id;
import rice.pastry.NodeHandle;

/** A node's id and the address it listens on. */
public class SocketNodeHandle extends NodeHandle {
	private final Id id;
	private final InetSocketAddress address;

	public SocketNodeHandle(Id id, InetSocketAddress address) {
		this.id = id;
		this.address = address;
	}

	public Id getId() {
		return id;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public String toString() {
		return "[SNH: " + id + "/" + address + "]";
	}
}
