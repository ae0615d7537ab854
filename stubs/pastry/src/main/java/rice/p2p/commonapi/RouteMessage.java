/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.p2p.commonapi;

/** A message on its way, as the application's forward sees it. */
public interface RouteMessage {
	Id getDestinationId();

	Message getMessage();
}
