/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.p2p.past;

import java.io.Serializable;

import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;

/** Where a content is stored. */
public interface PastContentHandle extends Serializable {
	Id getId();

	NodeHandle getNodeHandle();
}
