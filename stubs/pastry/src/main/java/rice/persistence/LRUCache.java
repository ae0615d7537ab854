/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.persistence;

import rice.environment.Environment;

/** A cache over a storage; PAST here keeps no cache, so nothing is kept of it. */
public class LRUCache {
	public LRUCache(Storage storage, int maximumSize, Environment environment) {
	}
}
