/*
 * Result object, not a session event, that holds a response flag and optional connection
 * characteristics for a progress step. The flag defaults to false.
 */
package org.valrolix.client.asig.event;

import org.valrolix.client.asig.sdp.AsigConnectionCharacteristics;

public class AsigSessionProgressResult extends AsigEventResult {
  private boolean responseFlag;
  private AsigConnectionCharacteristics connInfo;

  public boolean isResponseFlag() {
    return responseFlag;
  }

  public void setResponseFlag(boolean responseFlag) {
    this.responseFlag = responseFlag;
  }

  public void setConnectionCharacteristics(AsigConnectionCharacteristics
                                           connInfo) {
    this.connInfo = connInfo;
  }

  public AsigConnectionCharacteristics getConnectionCharacteristics() {
    return connInfo;
  }

  /**
   * Characteristics are printed only when present, e.g. [AsigSessionProgressResult:
   * responseFlag=true] when none are set.
   */
  public String toString() {
    String spr = "[AsigSessionProgressResult: responseFlag=" + responseFlag;
    if (connInfo != null) {
      spr = spr + ", connection characteristics= " + connInfo.toString();
    }
    return spr + "]";
  }
}
