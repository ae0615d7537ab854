/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.pastry.standard;

import java.security.SecureRandom;

import rice.environment.Environment;
import rice.pastry.Id;
import rice.pastry.NodeIdFactory;

/** Random node ids. */
public class RandomNodeIdFactory implements NodeIdFactory {
	private final SecureRandom random = new SecureRandom();

	public RandomNodeIdFactory(Environment environment) {
	}

	public Id generateNodeId() {
		byte[] material = new byte[Id.IdBitLength / 8];
		random.nextBytes(material);
		return Id.build(material);
	}
}
