/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.pastry;

import rice.Destructable;
import rice.environment.Environment;
import rice.p2p.commonapi.Application;
import rice.p2p.commonapi.Endpoint;

/** A node of a ring. */
public abstract class PastryNode implements Destructable {
	public abstract boolean isReady();

	public abstract Endpoint buildEndpoint(Application application, String instance);

	public abstract NodeHandle getLocalNodeHandle();

	public abstract Environment getEnvironment();

	public abstract void destroy();
}
