/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.p2p.past;

import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;

/** The handle of a content by its id. */
public class ContentHashPastContentHandle implements PastContentHandle {
	private final NodeHandle nodeHandle;
	private final Id id;

	public ContentHashPastContentHandle(NodeHandle nodeHandle, Id id) {
		this.nodeHandle = nodeHandle;
		this.id = id;
	}

	public Id getId() {
		return id;
	}

	public NodeHandle getNodeHandle() {
		return nodeHandle;
	}
}
