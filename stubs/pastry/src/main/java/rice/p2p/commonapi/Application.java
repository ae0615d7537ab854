/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.p2p.commonapi;

/** An application on a node: routed messages are forwarded, then delivered. */
public interface Application {
	boolean forward(RouteMessage message);

	void deliver(Id id, Message message);

	void update(NodeHandle handle, boolean joined);
}
