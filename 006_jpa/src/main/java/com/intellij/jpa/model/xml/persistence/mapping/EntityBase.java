package com.intellij.jpa.model.xml.persistence.mapping;

/** An entity or mapped-superclass element of orm.xml. */
public interface EntityBase extends PersistentObjectBase {
  /**
   * Narrowed to Attributes so that entities and mapped superclasses can add an id and a version.
   */
  @Override
  Attributes getAttributes();

  IdClass getIdClass();
}
