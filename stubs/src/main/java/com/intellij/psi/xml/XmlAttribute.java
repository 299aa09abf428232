// Stand-in for the host's attribute of an XML tag.
package com.intellij.psi.xml;

public interface XmlAttribute {
  String getName();

  String getValue();
}
