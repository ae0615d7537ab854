/*
 * A reopenable gate: pass blocks until openLatch or openLatchWithException is called, and close
 * makes later callers wait again; passWithException also rethrows a stored exception.
 */
package ch.cydarel.iam.mcast.router.pastry;

public class Latch {
    public boolean open = false;
    public Throwable exception;

    public synchronized void openLatch() {
        open = true;
        notifyAll();
    }
    public synchronized void openLatchWithException(Throwable exception) {
        open = true;
        this.exception = exception;
        notifyAll();
    }
    public synchronized void close() {
        open = false;
    }
    public synchronized void pass() throws InterruptedException {
        while (!open)
            wait();
    }
    public synchronized void passWithException() throws InterruptedException, Throwable {
        while (!open)
            wait();
        if (exception != null)
            throw exception;
    }
}
