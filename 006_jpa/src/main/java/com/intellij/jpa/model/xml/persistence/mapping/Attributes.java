package com.intellij.jpa.model.xml.persistence.mapping;

/** The attributes element of an entity or mapped superclass in orm.xml. */
public interface Attributes extends EmbeddableAttributes {
  /**
   * A single getter: an entity has at most one embedded-id.
   */
  EmbeddedId getEmbeddedId();

  Id addId();

  Version addVersion();
}
