// Stand-in for the host's value read from a model (an XML tag or an annotation attribute) with its text.
package com.intellij.util.xml;

public interface GenericValue<T> {
  T getValue();

  String getStringValue();
}
