package org.valrolix.client.asig.presence;

/**
 * The remote users whose presence the local user is subscribed to, one Notifier per URI.
 */
public class Notifiers extends Subscribers {

  public Notifier getNotifier(String notifierURI) {
    return (Notifier) getSubscriber(notifierURI);
  }

  /**
   * A notifier whose URI is already present is not added.
   */
  public void addNotifier(Notifier notifier) {
    addSubscriber(notifier);
  }

  public void removeNotifier(String notifierURI) {
    removeSubscriber(notifierURI);
  }

  public boolean hasNotifier(String notifierURI) {
    return hasSubscriber(notifierURI);
  }
}
