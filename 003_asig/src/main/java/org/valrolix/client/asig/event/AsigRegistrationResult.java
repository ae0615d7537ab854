/*
 * Holds the outcome of a registration as a flag, an id, a duration and a message. The constructor
 * sets the first three and leaves the message empty, and every field can be changed later through
 * its setter.
 */
package org.valrolix.client.asig.event;

public class AsigRegistrationResult {
  private String registrationId;

  private int registrationDuration;

  private boolean registrationFlag;

  /**
   * Starts as an empty string, so getMessage and toString show an empty message rather than null
   * until setMessage is called.
   */
  private String message = "";

  public AsigRegistrationResult(int registrationDuration,
                                boolean registrationFlag,
                                String registrationId) {
    this.registrationDuration = registrationDuration;
    this.registrationFlag = registrationFlag;
    this.registrationId = registrationId;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public int getRegistrationDuration() {
    return registrationDuration;
  }

  public void setRegistrationDuration(int registrationDuration) {
    this.registrationDuration = registrationDuration;
  }

  public boolean getRegistrationFlag() {
    return registrationFlag;
  }

  public void setRegistrationFlag(boolean registrationFlag) {
    this.registrationFlag = registrationFlag;
  }

  public String getRegistrationId() {
    return registrationId;
  }

  public void setRegistrationId(String registrationId) {
    this.registrationId = registrationId;
  }

  /**
   * Prints flag, message, id and duration in that order, e.g. [AsigRegistrationResult:
   * registrationFlag=true, message=, registrationId=r1, registrationDuration=3600].
   */
  public String toString() {
    return "[AsigRegistrationResult: registrationFlag=" + registrationFlag + ", message=" + message
        + ", registrationId=" + registrationId + ", registrationDuration=" + registrationDuration
        + "]";
  }
}
