/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.p2p.commonapi;

/** A range of identifiers. */
public interface IdRange {
	boolean containsId(Id id);
}
