/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.persistence;

import java.io.Serializable;
import java.util.SortedMap;

import rice.Continuation;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.IdRange;
import rice.p2p.commonapi.IdSet;

/** A store of objects and their metadata by id; results go to the continuations. */
public interface Storage {
	void store(Id id, Serializable metadata, Serializable obj, Continuation c);

	void unstore(Id id, Continuation c);

	boolean exists(Id id);

	void flush(Continuation c);

	Serializable getMetadata(Id id);

	void getObject(Id id, Continuation c);

	int getSize();

	long getTotalSize();

	void rename(Id oldId, Id newId, Continuation c);

	IdSet scan();

	IdSet scan(IdRange range);

	SortedMap scanMetadata();

	SortedMap scanMetadata(IdRange range);

	SortedMap scanMetadataValuesHead(Object value);

	SortedMap scanMetadataValuesNull();

	void setMetadata(Id id, Serializable metadata, Continuation command);
}
