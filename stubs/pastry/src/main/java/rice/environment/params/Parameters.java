/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.environment.params;

import java.util.HashMap;
import java.util.Map;

/** Named settings; the stand-in keeps them but needs none. */
public class Parameters {
	private final Map<String, Object> values = new HashMap<String, Object>();

	public void setBoolean(String name, boolean value) {
		values.put(name, Boolean.valueOf(value));
	}

	public void setInt(String name, int value) {
		values.put(name, Integer.valueOf(value));
	}

	public void setString(String name, String value) {
		values.put(name, value);
	}
}
