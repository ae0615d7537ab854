package ch.cydarel.iam.mcast.util;

/**
 * Counting Semaphore. 
 * P() blocks if counter == 0.
 * V() unblocks and increments the counter            
 */
public class Semaphore {
    private int counter;    
    
    /**
     * @param counter
     * The initial counter
     */
    public Semaphore(int counter) {
        this.counter = counter;
    }
    
    /**
     * Proberen -> Waits if counter ==0
     * @throws InterruptedException
     */
    public synchronized void P() throws InterruptedException {
        // Loops because a woken thread must check the counter again; a zero or negative start
        // blocks until enough V calls.
        while (counter <= 0) {
            wait();
        }    
        counter--;
    }

    /**
     * Verhogen -> Increments the counter and wakes waiting threads
     */
    public synchronized void V() {
        counter++;        
        // Wakes all waiters; each one checks the counter again.
        notifyAll();
    }
}
