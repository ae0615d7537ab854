/*
 * Checked exception for failed QoS reservations that wraps either a cause or a message.
 */
package ch.cydarel.iam.mcast.router.qos;

public class QosReservationException extends Exception {
	
	public QosReservationException(Throwable t) {
		super(t);
	}
	
	public QosReservationException(String message) {
		super(message);
	}

}
