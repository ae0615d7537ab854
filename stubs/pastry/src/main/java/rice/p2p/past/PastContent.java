/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.p2p.past;

import java.io.Serializable;

import rice.p2p.commonapi.Id;

/**
 * What PAST stores under an id. An insert hands the content stored there (or null) to
 * checkInsert, and stores what it returns.
 */
public interface PastContent extends Serializable {
	PastContent checkInsert(Id id, PastContent existingContent) throws PastException;

	PastContentHandle getHandle(Past local);

	Id getId();

	boolean isMutable();
}
