/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.p2p.scribe;

import rice.p2p.commonapi.NodeHandle;

/** A subscriber of topics. */
public interface ScribeClient {
	boolean anycast(Topic topic, ScribeContent content);

	void deliver(Topic topic, ScribeContent content);

	void childAdded(Topic topic, NodeHandle child);

	void childRemoved(Topic topic, NodeHandle child);

	void subscribeFailed(Topic topic);
}
