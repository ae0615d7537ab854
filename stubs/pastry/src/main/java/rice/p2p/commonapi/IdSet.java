/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.p2p.commonapi;

/** A set of identifiers. */
public interface IdSet {
	void addId(Id id);

	int numElements();

	java.util.Iterator getIterator();
}
