/*
 * A one-shot reply slot: one thread blocks in get until another calls set.
 */
package ch.cydarel.iam.mcast.router.pastry;

import java.util.concurrent.TimeoutException;

import rice.p2p.commonapi.Message;

public class MessageFuture {
    private Message message;
    private boolean set;

    public synchronized Message get(long timeout) throws TimeoutException, InterruptedException {
        if(timeout < 0)
            throw new RuntimeException("negative timeout");

        // A timeout of 0 means wait forever; the remaining time is recomputed on each wakeup, so
        // early wakeups neither cut the wait short nor extend it.
        final long deadline = timeout == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeout;
        while(!set) {
            timeout = deadline - System.currentTimeMillis();
            if(set)break;
            if(timeout <= 0)
                throw new TimeoutException("timeout expired");
            wait(timeout);
        }
        return message;
    }

    public synchronized void set(Message message) {
        this.message = message;
        this.set = true;
        notifyAll();
    }
}
