package org.valrolix.client.asig.presence;

import java.util.Vector;

/**
 * The buddy list, one Buddy per URI, in the order they were added.
 */
public class Buddies {

  private final Vector buddies = new Vector();

  /**
   * A URI already in the list is not added twice.
   */
  public synchronized void addBuddy(String buddyURI) {
    if (!hasBuddy(buddyURI)) {
      buddies.add(new Buddy(buddyURI));
    }
  }

  public synchronized void removeBuddy(String buddyURI) {
    Buddy buddy = getBuddy(buddyURI);
    if (buddy != null) {
      buddies.remove(buddy);
    }
  }

  public synchronized boolean hasBuddy(String buddyURI) {
    return getBuddy(buddyURI) != null;
  }

  public synchronized Buddy getBuddy(String buddyURI) {
    for (int i = 0; i < buddies.size(); i++) {
      Buddy buddy = (Buddy) buddies.get(i);
      if (buddy.getURI().equals(buddyURI)) {
        return buddy;
      }
    }
    return null;
  }

  /**
   * Replaces the buddy of the same URI, or adds it.
   */
  public synchronized void setBuddy(Buddy buddy) {
    Buddy old = getBuddy(buddy.getURI());
    if (old == null) {
      buddies.add(buddy);
    } else {
      buddies.set(buddies.indexOf(old), buddy);
    }
  }

  public synchronized Vector getBuddyURIs() {
    Vector uris = new Vector();
    for (int i = 0; i < buddies.size(); i++) {
      uris.add(((Buddy) buddies.get(i)).getURI());
    }
    return uris;
  }

  public synchronized String toString() {
    return buddies.toString();
  }
}
