package com.intellij.jpa.model.xml.persistence.mapping;

/** How the provider reaches an entity's state. */
public enum AccessType {
  /**
   * FIELD reads fields directly; PROPERTY goes through getters and setters.
   */
  FIELD, PROPERTY
}
