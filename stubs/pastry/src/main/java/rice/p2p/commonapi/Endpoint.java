/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.p2p.commonapi;

/** An application's access to the ring. */
public interface Endpoint {
	void register();

	Id getId();

	/**
	 * To the node given, or else to the node whose id is closest to the key.
	 */
	void route(Id key, Message message, NodeHandle hint);

	NodeHandleSet localLookup(Id id, int num, boolean safe);

	NodeHandleSet replicaSet(Id id, int maxRank);
}
