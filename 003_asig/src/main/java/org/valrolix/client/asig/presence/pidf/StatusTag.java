package org.valrolix.client.asig.presence.pidf;

/**
 * The status of a PIDF tuple; basicTag is null when the status has no basic element.
 */
public class StatusTag {

  private final BasicTag basicTag;

  public StatusTag(BasicTag basicTag) {
    this.basicTag = basicTag;
  }

  public BasicTag getBasicTag() {
    return basicTag;
  }

  public String toString() {
    return "<status>" + basicTag + "</status>";
  }
}
