/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.pastry;

/** Makes the ids of new nodes. */
public interface NodeIdFactory {
	Id generateNodeId();
}
