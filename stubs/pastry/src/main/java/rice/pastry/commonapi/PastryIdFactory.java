/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.pastry.commonapi;

import rice.environment.Environment;

/** The id factory the storages are made with; they need nothing of it here. */
public class PastryIdFactory {
	public PastryIdFactory(Environment environment) {
	}
}
