/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.p2p.commonapi;

import java.io.Serializable;

/** An identifier on the ring. */
public interface Id extends Serializable, Comparable {
	String toStringFull();
}
