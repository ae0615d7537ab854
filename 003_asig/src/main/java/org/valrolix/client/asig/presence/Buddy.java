package org.valrolix.client.asig.presence;

/**
 * A buddy and its last known presence. status: 0 terminated (or unknown), 1 closed, 2 open.
 * Two buddies are equal when URI, status and sub status are.
 */
public class Buddy {

  private final String uri;
  private int status;
  private String substatus;

  public Buddy(String uri) {
    this.uri = uri;
  }

  public String getURI() {
    return uri;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public int getStatus() {
    return status;
  }

  public void setSubstatus(String substatus) {
    this.substatus = substatus;
  }

  public String getSubstatus() {
    return substatus;
  }

  public boolean equals(Object o) {
    if (!(o instanceof Buddy)) {
      return false;
    }
    Buddy other = (Buddy) o;
    return uri.equals(other.uri) && status == other.status &&
        (substatus == null ? other.substatus == null : substatus.equals(other.substatus));
  }

  public int hashCode() {
    return uri.hashCode() ^ status;
  }

  public String toString() {
    return "[Buddy: " + uri + ", status=" + status + ", substatus=" + substatus + "]";
  }
}
