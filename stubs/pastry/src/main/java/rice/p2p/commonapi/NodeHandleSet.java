/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.p2p.commonapi;

/** Handles in order of closeness. */
public interface NodeHandleSet {
	NodeHandle getHandle(int i);

	/** The handle of that id, or null when it is not in the set. */
	NodeHandle getHandle(Id id);

	int size();
}
