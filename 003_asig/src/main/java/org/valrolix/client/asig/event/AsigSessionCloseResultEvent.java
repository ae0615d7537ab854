/*
 * Session event that reports the result of closing a session as a release flag, a message, the
 * session id and the remote SIP URI. There is no constructor of its own, so the flag is false and
 * the strings are null until their setters run.
 */
package org.valrolix.client.asig.event;

public class AsigSessionCloseResultEvent extends AsigSessionEvent {
  private boolean releaseFlag;
  private String message;
  private String sessionId;
  private String remoteSipURI;

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public boolean isReleaseFlag() {
    return releaseFlag;
  }

  public void setReleaseFlag(boolean releaseFlag) {
    this.releaseFlag = releaseFlag;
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

  public String toString() {
    return "[AsigSessionCloseResultEvent: sessionId=" + sessionId + ", releaseFlag=" + releaseFlag
        + ", remoteSipURI=" + remoteSipURI + ", message=" + message + "]";
  }

}
