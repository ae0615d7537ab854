/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.p2p.scribe;

import java.io.Serializable;

import rice.p2p.commonapi.Id;

/** A Scribe group, by its id. */
public class Topic implements Serializable {
	private final Id id;

	public Topic(Id id) {
		this.id = id;
	}

	public Id getId() {
		return id;
	}

	public boolean equals(Object o) {
		return o instanceof Topic && ((Topic) o).id.equals(id);
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		return "[TOPIC " + id + "]";
	}
}
