/*
 * Sends keep-alives and closes silent peers. A timer thread sends a KeepAliveMessage to every
 * active peer at random intervals. It closes any connection with no KeepAlive for more than 15
 * seconds. Incoming KeepAlives refresh the peer's timestamp and are consumed, so later filters
 * never see them. Filter callbacks and the timer thread share the peer set and timestamp map under
 * this object's monitor.
 */
package ch.cydarel.iam.mcast.router.p2p.filter;

import ch.cydarel.iam.mcast.router.p2p.ConnectionInformation;
import ch.cydarel.iam.mcast.router.p2p.P2PMessageFilter;
import ch.cydarel.iam.mcast.router.p2p.P2PMessageFilterContext;
import ch.cydarel.iam.mcast.router.p2p.message.KeepAliveMessage;
import ch.cydarel.iam.mcast.router.p2p.message.P2PMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KeepAliveFilter implements P2PMessageFilter,
                                        Runnable {
    private static final Log log = LogFactory.getLog(KeepAliveFilter.class);
    /**
     * Milliseconds of silence before a peer is closed; the test is strict, so a gap of exactly
     * 15000 is still allowed.
     */
    private static final long KA_TIMEOUT = 15000;
    
    /**
     * Peers that are sent KeepAlives; changed only through connection events.
     */
    private final  Set<ConnectionInformation> activePeers =
        new HashSet<ConnectionInformation>();
    
    /**
     * Time of the last KeepAlive, or of connection, per peer; a KeepAlive from a peer never
     * announced also adds an entry here.
     */
    private final  Map<ConnectionInformation,Long> lastKeepAliveTimes =
        new HashMap<ConnectionInformation,Long>();

    private P2PMessageFilterContext context;

    private Thread thread;
    
    public synchronized boolean handleMessage(ConnectionInformation peerAddress,
            P2PMessage message) {
        if (message instanceof KeepAliveMessage) {
            touchPeer(peerAddress);
            return true;
        }
        return false;
    }

    private void touchPeer(ConnectionInformation peerAddress) {
        // Caller must hold this object's monitor, as both current callers do.
        lastKeepAliveTimes.put(peerAddress,new Long(System.currentTimeMillis()));
    }

    public synchronized void onNewPeerConnection(ConnectionInformation peerAddress) {
        activePeers.add(peerAddress);
        // Starting the clock at connection gives a new peer the full timeout before its first
        // KeepAlive is due.
        touchPeer(peerAddress);
    }

    public synchronized void onPeerConnectionClosed(ConnectionInformation peerAddress) {
        if (log.isDebugEnabled()) {
            log.debug("connection closed to "+peerAddress);
        }
        lastKeepAliveTimes.remove(peerAddress);
        activePeers.remove(peerAddress);
    }

    public void setContext(P2PMessageFilterContext context) {
        this.context = context;
    }

    public synchronized void start() {
        if (log.isDebugEnabled()) {
            log.debug("KA filter started");
        }
        thread = new Thread(this,"KeepAliveTimer");
        thread.start();
    }

    public void stop() {
        if (log.isDebugEnabled()) {
            log.debug("KA filter stopped");
        }
        // Valid only after start, which sets thread. The join runs without the lock, which the
        // timer thread takes for each round.
        final Thread thread;
        synchronized (this) {
            thread = this.thread;
        }
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /*
     * Runnable to exec KeepAlive Messages
     */
    public void run() {
        Random r = new Random();
        try {
            while(!Thread.interrupted()) {
                // Uniform from 3750 to just under 11250 ms, for example 7500 when nextDouble gives
                // 0.5; even the longest wait is below KA_TIMEOUT.
                long sleepTimeout = (long)(7500 * r.nextDouble() + 3750);
                Thread.sleep(sleepTimeout);
                
                // Read once per round, before sending: with a last KeepAlive at 1000 and a current
                // time of 17000, the gap of 16000 exceeds 15000 and the peer is closed.
                long currentTime = System.currentTimeMillis();
                
                //dont close the connections from within the loop,
                // because it modifies the loop list (and thus
                // throws ConcurrentModificationExceptions
                Set<ConnectionInformation> toClose =
                    new HashSet<>();
                synchronized(this) {
                    // One message object is sent to every peer this round.
                    KeepAliveMessage ka = new KeepAliveMessage();
                    Iterator<ConnectionInformation> i = activePeers.iterator();
                    while(i.hasNext()) {
                        ConnectionInformation peerAddress = i.next();
                        if (log.isDebugEnabled()) {
                            log.debug("sending KA to "+peerAddress);
                        }
                        context.sendMessage(peerAddress,ka);
                    }
                    Iterator<Map.Entry<ConnectionInformation, Long>> ei =
                        lastKeepAliveTimes.entrySet().iterator();
                    while(ei.hasNext()) {
                        Map.Entry<ConnectionInformation, Long> entries = ei.next();
                        ConnectionInformation peerAddress = entries.getKey();
                        long last = entries.getValue().longValue();
                        if (currentTime-last > KA_TIMEOUT) {
                            if (log.isDebugEnabled()) {
                                log.debug("did not receive KeepAlive from peer "+peerAddress+". Closing connection");
                            }
                            toClose.add(peerAddress);
                        }
                    }
                }
                // Entries go only when onPeerConnectionClosed arrives, so until then a closed peer
                // is still sent KeepAlives and may be listed again.
                Iterator ti = toClose.iterator();
                while(ti.hasNext()) {
                    ConnectionInformation ci = (ConnectionInformation) ti.next();
                    context.closeConnection(ci);
                }
            }
        } catch (InterruptedException e) {
            // An interrupt either wakes the sleep or is seen by the loop test, and both end the
            // thread.
            return; //finished
        }
    }
}
