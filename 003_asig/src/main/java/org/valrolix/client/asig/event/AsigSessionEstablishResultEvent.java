/*
 * Session event that reports the result of setting up a session as a setup flag, a message, the
 * session id and the remote SIP URI, each filled in through setters. Unset strings stay null and
 * the flag stays false.
 */
package org.valrolix.client.asig.event;

public class AsigSessionEstablishResultEvent extends AsigSessionEvent {
  private String sessionId;
  private boolean setupFlag;
  private String message;
  private String remoteSipURI;

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public boolean isSetupFlag() {
    return setupFlag;
  }

  public void setSetupFlag(boolean setupFlag) {
    this.setupFlag = setupFlag;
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
   * Unset fields print as null, e.g. sessionId= s1, setupFlag=false, remoteSipURI=null.
   */
  public String toString() {
    return "[AsigSessionEstablishResultEvent: sessionId= " + sessionId + ", setupFlag=" + setupFlag
        + ", remoteSipURI=" + remoteSipURI + ", message=" + message + "]";
  }
}
