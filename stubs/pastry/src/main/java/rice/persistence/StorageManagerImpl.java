/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.persistence;

import rice.pastry.commonapi.PastryIdFactory;

/** The storage PAST keeps its contents in, with its cache. */
public class StorageManagerImpl {
	private final Storage storage;

	public StorageManagerImpl(PastryIdFactory factory, Storage storage, LRUCache cache) {
		this.storage = storage;
	}

	public Storage getStorage() {
		return storage;
	}
}
