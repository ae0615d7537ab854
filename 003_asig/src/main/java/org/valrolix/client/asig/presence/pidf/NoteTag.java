package org.valrolix.client.asig.presence.pidf;

/**
 * The free-text note of a PIDF tuple.
 */
public class NoteTag {

  private final String note;

  public NoteTag(String note) {
    this.note = note;
  }

  public String getNote() {
    return note;
  }

  public String toString() {
    return "<note>" + note + "</note>";
  }
}
