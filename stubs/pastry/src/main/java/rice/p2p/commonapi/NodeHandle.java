/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.p2p.commonapi;

import java.io.Serializable;

/** A reference to a node. */
public abstract class NodeHandle implements Serializable {
	public abstract Id getId();
}
