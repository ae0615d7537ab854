/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.environment;

import java.util.ArrayList;
import java.util.List;

import rice.Destructable;
import rice.environment.params.Parameters;

/** The settings of the nodes made with it; destroy() destroys those nodes. */
public class Environment implements Destructable {
	private final Parameters parameters = new Parameters();
	private final List<Destructable> destructables = new ArrayList<Destructable>();

	public Parameters getParameters() {
		return parameters;
	}

	public synchronized void addDestructable(Destructable destructable) {
		destructables.add(destructable);
	}

	public void destroy() {
		List<Destructable> all;
		synchronized (this) {
			all = new ArrayList<Destructable>(destructables);
			destructables.clear();
		}
		for (Destructable destructable : all) {
			destructable.destroy();
		}
	}
}
