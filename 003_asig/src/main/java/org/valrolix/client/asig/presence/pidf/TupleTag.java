package org.valrolix.client.asig.presence.pidf;

/**
 * One PIDF tuple; its status and note are null when the tuple has none.
 */
public class TupleTag {

  private final StatusTag statusTag;
  private final NoteTag noteTag;

  public TupleTag(StatusTag statusTag, NoteTag noteTag) {
    this.statusTag = statusTag;
    this.noteTag = noteTag;
  }

  public StatusTag getStatusTag() {
    return statusTag;
  }

  public NoteTag getNoteTag() {
    return noteTag;
  }

  public String toString() {
    return "<tuple>" + statusTag + noteTag + "</tuple>";
  }
}
