package ch.cydarel.iam.mcast.util;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Offers functionalities that can be used for EventListeners. Registered
 * listeners can easily be fired
 */
public class EventListenerCollection {
    /**
     * A set, so a listener added twice is notified once, in no fixed order.
     */
    private final Set listeners = new HashSet();

    Log log = LogFactory.getLog(EventListenerCollection.class);
    
    /**
     * Add an EventListener to the list
     * 
     * @param listener
     *            The listener to add
     */
    synchronized public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Remove an EventListener from the list
     * 
     * @param listener
     *            The listener to remove
     */
    synchronized public void removeEventListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Holds the lock for the whole loop, so other threads cannot add or remove listeners while an
     * event is being delivered. The loop walks a copy, so a handler may add or remove listeners.
     */
    synchronized public void fireEvent(FireEventMethod method,
            EventObject event) {
        Iterator i = new ArrayList(listeners).iterator();
        while (i.hasNext()) {
            EventListener listener = (EventListener) i.next();
            try {
                method.fireEvent(listener, event);
            }
            // Important: catch all runtime exceptions
            catch (RuntimeException re) {
                if (log.isWarnEnabled()) {
                    log.warn("event handler throwed runtime exception", re);
                }
            }
        }
    }
}
