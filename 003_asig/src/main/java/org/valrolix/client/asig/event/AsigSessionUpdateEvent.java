/*
 * Session event that carries a session id and the updated connection characteristics, both null
 * until set.
 */
package org.valrolix.client.asig.event;

import org.valrolix.client.asig.sdp.AsigConnectionCharacteristics;

public class AsigSessionUpdateEvent extends AsigSessionEvent {
  private String sessionId;
  private AsigConnectionCharacteristics connInfo;

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public String getSessionId() {
    return sessionId;
  }

  public void setConnectionCharacteristics(AsigConnectionCharacteristics
                                           connInfo) {
    this.connInfo = connInfo;
  }

  public AsigConnectionCharacteristics getConnectionCharacteristics() {
    return connInfo;
  }

  /**
   * Unlike the progress event, characteristics are always printed here, and they show as null when
   * unset.
   */
  public String toString() {
    return "[AsigSessionUpdateEvent: sessionId= " + sessionId + ", connection characteristics= "
        + connInfo + "]";
  }
}
