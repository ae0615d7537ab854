/*
 * Result object for a ringing step that holds a response flag, the source IP and optional
 * connection characteristics. The flag accessors are spelled isReponseFlag and setReponseFlag, and
 * both act on responseFlag.
 */
package org.valrolix.client.asig.event;

import org.valrolix.client.asig.sdp.AsigConnectionCharacteristics;

public class AsigSessionRingingResult extends AsigEventResult {
  private boolean responseFlag;
  private String sourceIP;
  private AsigConnectionCharacteristics connInfo;

  public boolean isReponseFlag() {
    return responseFlag;
  }

  public void setReponseFlag(boolean reponseFlag) {
    this.responseFlag = reponseFlag;
  }

  public void setSourceIP(String sourceIP) {
    this.sourceIP = sourceIP;
  }

  public String getSourceIP() {
    return sourceIP;
  }

  public void setConnectionCharacteristics(AsigConnectionCharacteristics
                                           connInfo) {
    this.connInfo = connInfo;
  }

  public AsigConnectionCharacteristics getConnectionCharacteristics() {
    return connInfo;
  }

  /**
   * Characteristics are appended only when set, e.g. [AsigSessionRingingResult:
   * responseFlag=false, sourceIP= null] for a fresh object.
   */
  public String toString() {
    String srr = "[AsigSessionRingingResult: responseFlag=" + responseFlag + ", sourceIP= "
        + sourceIP;
    if (connInfo != null) {
      srr =
          srr + ", connection characteristics=" + connInfo;
    }
    return srr + "]";
  }

}
