/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.p2p.scribe;

import java.io.Serializable;

/** What is published or anycast to a topic. */
public interface ScribeContent extends Serializable {
}
