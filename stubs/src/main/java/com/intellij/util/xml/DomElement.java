// Stand-in for the host's DOM element: a typed view of an XML tag that may not exist yet.
package com.intellij.util.xml;

import com.intellij.psi.xml.XmlTag;

public interface DomElement {
  /** The tag, or null while it is not written. */
  XmlTag getXmlTag();

  /** Writes the tag (and its parents) when it is not there yet. */
  XmlTag ensureTagExists();

  DomElement getParent();

  boolean isValid();

  void undefine();
}
