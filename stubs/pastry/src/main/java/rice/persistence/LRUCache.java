/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.persistence;

import rice.environment.Environment;

/** A cache over a storage; PAST here keeps no cache, so it only holds its storage. */
public class LRUCache {
	private final Storage storage;

	public LRUCache(Storage storage, int maximumSize, Environment environment) {
		this.storage = storage;
	}
}
