// Stand-in for the host's XML tag: its name, attributes, sub-tags and text.
package com.intellij.psi.xml;

public interface XmlTag extends XmlElement {
  String getName();

  String getAttributeValue(String name);

  XmlAttribute[] getAttributes();

  /** Sets the attribute, or removes it when [value] is null. */
  void setAttribute(String name, String value);

  XmlTag[] getSubTags();

  default XmlTag[] findSubTags(String name) {
    return java.util.Arrays.stream(getSubTags()).filter(t -> t.getName().equals(name)).toArray(XmlTag[]::new);
  }

  default XmlTag findFirstSubTag(String name) {
    XmlTag[] tags = findSubTags(name);
    return tags.length == 0 ? null : tags[0];
  }

  /** Adds an empty tag [name] at the end and returns it. */
  XmlTag addSubTag(String name);

  String getTextValue();

  void setTextValue(String text);
}
