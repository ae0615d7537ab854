package org.valrolix.client.asig.presence.pidf;

/**
 * The basic status of a PIDF tuple: "open" or "closed".
 */
public class BasicTag {

  private final String value;

  public BasicTag(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  public String toString() {
    return "<basic>" + value + "</basic>";
  }
}
