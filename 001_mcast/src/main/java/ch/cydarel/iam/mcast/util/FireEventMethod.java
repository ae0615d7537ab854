package ch.cydarel.iam.mcast.util;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Interface to fire events on EventListeners. This method is called by
 * EventListenerCollection
 */
public interface FireEventMethod {

    /**
     * Method that fires event on one EventListener
     * 
     * @param el
     *            The listener
     * @param evt
     *            The EventObject
     */
    void fireEvent(EventListener el, EventObject evt);
}
