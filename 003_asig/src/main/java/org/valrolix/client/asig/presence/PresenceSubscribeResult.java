package org.valrolix.client.asig.presence;

import org.valrolix.client.asig.event.AsigEventResult;

/**
 * <p>Title: PresenceSubscribeResult</p>
 *
 * <p>Description: Object that contains the boolean that indicate if the subscription is accepted or not</p>
 *
 */
public class PresenceSubscribeResult extends AsigEventResult {

  /**
   * response of the subscribe
   */
  private boolean responseFlag;

  /**
   * responseFlag defaults to false, so a result returned without setReponseFlag(true) declines the
   * subscription and sends Terminated.
   */
  public PresenceSubscribeResult() {

  }

  public boolean isReponseFlag() {
    return responseFlag;
  }

  public void setReponseFlag(boolean reponseFlag) {
    this.responseFlag = reponseFlag;
  }

  public String toString() {
    return "[PresenceSubscribeResult:responseFlag=" + this.responseFlag + "]";
  }
}
