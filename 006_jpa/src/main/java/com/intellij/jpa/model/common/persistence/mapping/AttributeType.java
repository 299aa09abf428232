package com.intellij.jpa.model.common.persistence.mapping;

import com.intellij.persistence.model.PersistentAttribute;
import com.intellij.persistence.model.PersistentAttributeType;

/** The kind of a persistent attribute. */
public interface AttributeType extends PersistentAttributeType {
  /** The kind of [attribute]: the one its model knows, else basic. */
  static AttributeType getAttributeType(PersistentAttribute attribute) {
    // Anything that is not a TypedAttribute, null included, counts as BASIC.
    return attribute instanceof TypedAttribute typed ? typed.getAttributeType() : JpaAttributeType.BASIC;
  }

  /** An attribute that knows its kind. */
  interface TypedAttribute {
    AttributeType getAttributeType();
  }
}
