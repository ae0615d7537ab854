/*
 * Holds one result for threads: set or setException records it and wakes all waiters, and get
 * blocks on the monitor until then or until a deadline, rethrowing a stored exception.
 */
package ch.cydarel.iam.mcast.router.pastry;

import java.util.concurrent.TimeoutException;

public class Future<T, E extends Throwable> {
	
	private T value;
	private E exception;
	private boolean set;

	public synchronized T get (long timeout) throws TimeoutException, InterruptedException, E {
		if (timeout < 0) {
			throw new RuntimeException ("negative timeout");
		}
		// Zero means no limit; otherwise a timeout of 5000 at clock 1000 gives deadline 6000.
		long deadline = timeout == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeout;
		if (deadline < 0) {
			// overflow on very large timeouts: wait without limit
			deadline = Long.MAX_VALUE;
		}
		
		while (true) {
			if (set) {
				break;
			}
			
			// Recomputed on each pass because wait can return early.
			timeout = deadline - System.currentTimeMillis();
			
			if (set) {
				return value;
			}
			
			if (timeout <= 0) {
				throw new TimeoutException ("timeout expired");
			}
			
			wait (timeout);
		}
		
		if (exception != null) {
			throw exception;
		}
		
		return value;
	}
	
	public synchronized void set (T value) {
		this.value = value;
		this.set = true;
		notifyAll();
	}
	
	public synchronized void setException (E exception) {
		this.exception = exception;
		this.set = true;
		notifyAll();
	}
	
}
