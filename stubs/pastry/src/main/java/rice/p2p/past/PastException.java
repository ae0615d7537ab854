/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.p2p.past;

/** A refused insert. */
public class PastException extends Exception {
	public PastException(String message) {
		super(message);
	}
}
