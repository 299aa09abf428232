// Stand-in for the persistence framework's attribute type: which components (single, collection value, map key) of which
// kinds (basic, embeddable, entity) it accepts.
package com.intellij.persistence.model;

public interface PersistentAttributeType {
  String getTypeName();

  boolean accepts(AttributeComponent component, ComponentType type);

  enum AttributeComponent { SINGLE, COLLECTION_VALUE, COLLECTION_VALUE_KEY }

  enum ComponentType { ANY, BASIC, EMBEDDABLE, ENTITY }
}
