package org.valrolix.client.asig.presence;

/**
 * State of one remote user whose presence we are subscribed to: the same fields as a Subscriber
 * (URI, dialog, last expire, subscription state), seen from the subscribing side.
 */
public class Notifier extends Subscriber
{
  public Notifier(String notifierUri)
  {
    super(notifierUri);
  }
}
