/*
 * Reserves resources for a flow between two socket addresses and returns a handle for releasing
 * them.
 */
package ch.cydarel.iam.mcast.router.qos;

import java.net.InetSocketAddress;

public interface QoSReservationService {
	public ReservedResources reserveResources(InetSocketAddress source,
			InetSocketAddress destination, QoSRequirement req) throws QosReservationException;

}
