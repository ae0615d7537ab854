/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice;

/** Receives the outcome of an asynchronous call. */
public interface Continuation {
	void receiveResult(Object result);

	void receiveException(Exception result);
}
