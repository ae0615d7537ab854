package org.valrolix.client.asig.presence.pidf;

import java.util.Vector;

/**
 * The presence element of a PIDF document: its tuples in document order.
 */
public class PresenceTag {

  private final Vector tupleTagList = new Vector();

  public void addTupleTag(TupleTag tupleTag) {
    tupleTagList.add(tupleTag);
  }

  public Vector getTupleTagList() {
    return tupleTagList;
  }

  public String toString() {
    return "<presence>" + tupleTagList + "</presence>";
  }
}
