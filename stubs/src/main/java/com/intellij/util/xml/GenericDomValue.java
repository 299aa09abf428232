// Stand-in for the host's DOM value: the text of a tag or the value of an attribute, converted to T.
package com.intellij.util.xml;

public interface GenericDomValue<T> extends DomElement, GenericValue<T> {
  void setValue(T value);

  void setStringValue(String value);
}
