/*
 * Session event that carries a session id and, optionally, connection characteristics for a
 * session in progress. Both stay null until set.
 */
package org.valrolix.client.asig.event;

import org.valrolix.client.asig.sdp.AsigConnectionCharacteristics;

public class AsigSessionProgressEvent extends AsigSessionEvent {
  private String sessionId;
  private AsigConnectionCharacteristics connInfo;

  public void setSessionId(String sId) {
    sessionId = sId;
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
   * The connection part is appended only when characteristics are set, so an event without them
   * prints as [AsigSessionProgressEvent: sessionId=s1].
   */
  public String toString() {
    String speToString = "[AsigSessionProgressEvent: sessionId=" + sessionId;
    if (connInfo != null) {
      speToString = speToString + ", connection characteristics= " + connInfo.toString();
    }
    speToString = speToString + "]";
    return speToString;
  }
}
