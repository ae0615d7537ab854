package org.valrolix.client.asig.event;

/**
 * Result of a session setup canceled before it was established. sessionId stays null until set.
 */
public class AsigSessionCanceledResultEvent extends AsigSessionEvent {

  private String sessionId;

  public String getSessionId() {
    return sessionId;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public String toString() {
    return "[AsigSessionCanceledResultEvent: sessionId=" + sessionId + "]";
  }

}
