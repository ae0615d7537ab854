/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.pastry;

/** A reference to a node; two handles of one id are equal. */
public abstract class NodeHandle extends rice.p2p.commonapi.NodeHandle {
	public boolean equals(Object o) {
		return o instanceof NodeHandle && ((NodeHandle) o).getId().equals(getId());
	}

	public int hashCode() {
		return getId().hashCode();
	}
}
