// Stand-in for the host's DOM value of an XML attribute.
package com.intellij.util.xml;

public interface GenericAttributeValue<T> extends GenericDomValue<T> {
}
