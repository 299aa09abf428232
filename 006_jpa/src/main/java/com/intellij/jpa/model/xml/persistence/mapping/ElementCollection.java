package com.intellij.jpa.model.xml.persistence.mapping;

/** The element-collection element of orm.xml. */
public interface ElementCollection extends AttributeBase {
}
