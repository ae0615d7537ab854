/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.p2p.commonapi;

import java.io.Serializable;

/** A message routed between applications. */
public interface Message extends Serializable {
	int getPriority();
}
