package org.valrolix.client.asig.event;

import org.valrolix.client.asig.sdp.AsigConnectionCharacteristics;

/**
 * Progress notification for a session. It may carry connection characteristics, which can stay
 * null.
 */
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

  public String toString() {
    String speToString = new StringBuffer().append(
        "[AsigSessionProgressEvent: sessionId=").append(sessionId).toString();
    // When there are no connection characteristics, that part is left out of the text entirely
    // instead of being printed as null.
    if (connInfo != null) {
      speToString = new StringBuffer().append(speToString).append(
          ", connection characteristics= ").append(connInfo.toString()).
          toString();
    }
    speToString = new StringBuffer().append(speToString).append("]").toString();
    return speToString;
  }
}
