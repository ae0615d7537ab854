package org.valrolix.client.asig.presence;

/**
 * The local user's presence: its SIP login, open or closed, and a free-text sub status. It is
 * sent to subscribers as a PIDF document (RFC 3863).
 */
public class LocalStatus {

  private String sipLogin;
  private boolean open;
  private String subStatus;

  public void setSipLogin(String sipLogin) {
    this.sipLogin = sipLogin;
  }

  public String getSipLogin() {
    return sipLogin;
  }

  public void setOpenStatus(boolean isOpen) {
    this.open = isOpen;
  }

  public void setSubStatus(String subStatus) {
    this.subStatus = subStatus;
  }

  /**
   * One tuple with the basic status and, when set, the sub status as its note.
   */
  public String toXmlPidf() {
    StringBuffer pidf = new StringBuffer();
    pidf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    pidf.append("<presence xmlns=\"urn:ietf:params:xml:ns:pidf\" entity=\"sip:").
        append(escape(sipLogin)).append("\">\n");
    pidf.append(" <tuple id=\"asig\">\n");
    pidf.append("  <status><basic>").append(open ? "open" : "closed").append("</basic></status>\n");
    if (subStatus != null) {
      pidf.append("  <note>").append(escape(subStatus)).append("</note>\n");
    }
    pidf.append(" </tuple>\n");
    pidf.append("</presence>\n");
    return pidf.toString();
  }

  private static String escape(String text) {
    if (text == null) {
      return "";
    }
    return text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").
        replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
  }
}
