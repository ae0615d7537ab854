/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice;

/** Something an Environment destroys with itself. */
public interface Destructable {
	void destroy();
}
