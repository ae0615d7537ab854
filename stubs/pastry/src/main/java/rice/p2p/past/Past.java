/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.p2p.past;

import rice.Continuation;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;

/** A store of contents spread over a ring. */
public interface Past {
	void insert(PastContent content, Continuation command);

	void lookup(Id id, Continuation command);

	NodeHandle getLocalNodeHandle();
}
