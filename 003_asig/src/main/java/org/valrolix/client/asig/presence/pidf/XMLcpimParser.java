/*
 * Turns a PIDF body into a PresenceTag tree. parseCPIMString builds a namespace-aware DOM and
 * checks that the root is presence. For each tuple element it then takes the first status, that
 * status's first basic and the first note, and wraps them in a TupleTag. The result is kept in one
 * field that every parse replaces, so getPresenceTag returns only the latest document's result.
 */
package org.valrolix.client.asig.presence.pidf;

import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads a PIDF document (RFC 3863) with the JDK's XML parser into a PresenceTag. Elements are
 * matched by local name, so any namespace prefix is accepted.
 */
public class XMLcpimParser {

  private static Logger logger = Logger.getLogger(XMLcpimParser.class.getName());

  private PresenceTag presenceTag;

  /**
   * Parses the document; a malformed one, or one without a presence element, leaves the presence
   * tag null.
   */
  public void parseCPIMString(String pidf) {
    // Cleared first so that a failed parse does not leave the previous document's result behind.
    presenceTag = null;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Without namespace awareness getLocalName returns null, and the root check below would
      // reject every document.
      factory.setNamespaceAware(true);
      Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(pidf)));
      Element presence = document.getDocumentElement();
      if (!"presence".equals(presence.getLocalName())) {
        return;
      }
      presenceTag = new PresenceTag();
      // getElementsByTagNameNS searches all descendants, not only direct children, so the same
      // holds for status, basic and note in first.
      NodeList tuples = children(presence, "tuple");
      for (int i = 0; i < tuples.getLength(); i++) {
        Element tuple = (Element) tuples.item(i);
        StatusTag statusTag = null;
        Element status = first(tuple, "status");
        if (status != null) {
          Element basic = first(status, "basic");
          // The basic text is trimmed, so a basic holding " open " gives "open". A status without
          // basic still yields a StatusTag whose basic is null.
          statusTag = new StatusTag(basic == null ? null : new BasicTag(basic.getTextContent().trim()));
        }
        Element note = first(tuple, "note");
        // Note text is kept as written, untrimmed.
        presenceTag.addTupleTag(new TupleTag(statusTag, note == null ? null : new NoteTag(note.getTextContent())));
      }
    }
    catch (Exception e) {
      // Logged and swallowed, so callers learn of a malformed body only through a null presence
      // tag.
      logger.log(Level.WARNING, "not a PIDF document: " + e.getMessage(), e);
    }
  }

  public PresenceTag getPresenceTag() {
    return presenceTag;
  }

  private static NodeList children(Element parent, String localName) {
    // The wildcard "*" matches the local name in any namespace, in document order.
    return parent.getElementsByTagNameNS("*", localName);
  }

  private static Element first(Element parent, String localName) {
    NodeList list = children(parent, localName);
    // The first match in document order, or null when there is none.
    return list.getLength() == 0 ? null : (Element) list.item(0);
  }
}
