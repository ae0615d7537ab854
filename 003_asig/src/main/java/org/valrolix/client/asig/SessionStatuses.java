/*
 * Holds SessionStatus objects in a Vector, one per call id. Lookup, add and remove each scan the
 * list in order and match ids with equals.
 */
package org.valrolix.client.asig;

import java.util.Vector;

public class SessionStatuses {
  private Vector sessionStatusVector;

  public SessionStatuses() {
    sessionStatusVector = new Vector();
  }

  public SessionStatus getSessionStatus(String callId) {
    if (callId != null) {
      for (int i = 0; i < sessionStatusVector.size(); i++) {
        SessionStatus sessionStatus = (SessionStatus) sessionStatusVector.
            elementAt(i);
        if (sessionStatus.getCallId().equals(callId)) {
          return sessionStatus;
        }
      }
      return null;
    }
    else {
      return null;
    }
  }

  /**
   * A second status whose call id is already stored is dropped, which keeps ids unique. A status
   * with a null call id is still added, because the lookup returns null for a null id.
   */
  public void addSessionStatus(SessionStatus sessionStatus) {
    if (getSessionStatus(sessionStatus.getCallId()) == null) {
      sessionStatusVector.add(sessionStatus);
    }
  }

  private int getIndex(String callId) {
    for (int i = 0; i < sessionStatusVector.size(); i++) {
      SessionStatus sessionStatus = (SessionStatus) sessionStatusVector.
          elementAt(i);
      if (sessionStatus.getCallId().equals(callId)) {
        return i;
      }
    }
    return -1;
  }

  public void removeSessionStatus(String callId) {
    // An unknown id gives -1, and the list is left unchanged.
    int i = getIndex(callId);
    if (i != -1) {
      sessionStatusVector.remove(i);
    }
  }

}
