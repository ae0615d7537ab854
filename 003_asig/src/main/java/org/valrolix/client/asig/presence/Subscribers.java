package org.valrolix.client.asig.presence;

import java.util.List;
import java.util.Vector;

/**
 * The remote users subscribed to the local user's presence, one Subscriber per URI.
 */
public class Subscribers {

  private final Vector subscribers = new Vector();

  public synchronized Subscriber getSubscriber(String subscriberURI) {
    for (int i = 0; i < subscribers.size(); i++) {
      Subscriber subscriber = (Subscriber) subscribers.get(i);
      if (subscriber.getURI().equals(subscriberURI)) {
        return subscriber;
      }
    }
    return null;
  }

  /**
   * A subscriber whose URI is already present is not added.
   */
  public synchronized void addSubscriber(Subscriber subscriber) {
    if (!hasSubscriber(subscriber.getURI())) {
      subscribers.add(subscriber);
    }
  }

  public synchronized void removeSubscriber(String subscriberURI) {
    Subscriber subscriber = getSubscriber(subscriberURI);
    if (subscriber != null) {
      subscribers.remove(subscriber);
    }
  }

  public synchronized boolean hasSubscriber(String subscriberURI) {
    return getSubscriber(subscriberURI) != null;
  }

  /**
   * A copy, so a caller can walk it while NOTIFY answers change the list.
   */
  public synchronized List getSubscribers() {
    return new Vector(subscribers);
  }
}
