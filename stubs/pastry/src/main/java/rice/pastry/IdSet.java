/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.pastry;

import java.util.TreeSet;

import rice.p2p.commonapi.Id;

/** A set of identifiers in order. */
public class IdSet implements rice.p2p.commonapi.IdSet {
	private final TreeSet<Id> ids = new TreeSet<Id>();

	public void addId(Id id) {
		ids.add(id);
	}

	public int numElements() {
		return ids.size();
	}

	public java.util.Iterator getIterator() {
		return ids.iterator();
	}
}
