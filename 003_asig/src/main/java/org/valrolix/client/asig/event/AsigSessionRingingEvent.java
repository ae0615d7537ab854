/*
 * Session event for a ringing session that holds the caller login, an alert flag, a re-INVITE
 * flag, the session id and connection characteristics, all set through setters.
 */
package org.valrolix.client.asig.event;

import org.valrolix.client.asig.sdp.AsigConnectionCharacteristics;

public class AsigSessionRingingEvent extends AsigSessionEvent {
  private String callerLogin;
  private boolean alertUser;
  private boolean isReInvite;
  private AsigConnectionCharacteristics connInfo;
  private String sessionId;

  public String getCallerLogin() {
    return callerLogin;
  }

  public void setCallerLogin(String callerLogin) {
    this.callerLogin = callerLogin;
  }

  /**
   * Getter for the alert flag, named without an is prefix. It returns false until setAlertUser is
   * called.
   */
  public boolean alertUser() {
    return alertUser;
  }

  public void setAlertUser(boolean alert) {
    alertUser = alert;
  }

  public void setSessionId(String sId) {
    sessionId = sId;
  }

  public String getSessionId() {
    return sessionId;
  }

  public void setReInvite(boolean isReInvite) {
    this.isReInvite = isReInvite;
  }

  public boolean isReInviteSession() {
    return isReInvite;
  }

  public void setConnectionCharacteristics(AsigConnectionCharacteristics
                                           connInfo) {
    this.connInfo = connInfo;
  }

  public AsigConnectionCharacteristics getConnectionCharacteristics() {
    return connInfo;
  }

  /**
   * Flag values follow their names with no equals sign, e.g. alertUserfalse, and null
   * characteristics print as null.
   */
  public String toString() {
    return "[AsigSessionRingingEvent: sessionId=" + sessionId + ", alertUser" + alertUser
        + ", isReInvite" + isReInvite + ", connection characteristics=" + connInfo + "]";
  }

}
