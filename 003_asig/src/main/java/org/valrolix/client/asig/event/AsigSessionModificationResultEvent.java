/*
 * Session event that carries a session id, a remote SIP URI and the connection characteristics of
 * a modified session, all set through setters and null until then.
 */
package org.valrolix.client.asig.event;

import org.valrolix.client.asig.sdp.AsigConnectionCharacteristics;

public class AsigSessionModificationResultEvent extends AsigSessionEvent {
  private AsigConnectionCharacteristics connInfo;
  private String sessionId;
  private String remoteSipURI;

  public AsigConnectionCharacteristics getConnectionCharacteristics() {
    return connInfo;
  }

  public void setConnectionCharacteristics(AsigConnectionCharacteristics
                                           connInfo) {
    this.connInfo = connInfo;
  }

  public String getSessionId() {
    return sessionId;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public String getRemoteSipURI() {
    return remoteSipURI;
  }

  public void setRemoteSipURI(String remoteSipURI) {
    this.remoteSipURI = remoteSipURI;
  }

  /**
   * The fields are joined with no separator between them, e.g.
   * [AsigSessionModificationResultEvent: sessionId=s1remoteSipURI=u1connection
   * characteristics=null].
   */
  public String toString() {
    return "[AsigSessionModificationResultEvent: sessionId=" + sessionId + "remoteSipURI="
        + remoteSipURI + "connection characteristics=" + connInfo + "]";
  }

}
