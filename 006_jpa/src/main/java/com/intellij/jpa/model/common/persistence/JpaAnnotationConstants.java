/*
 * Holds one JavaeeClass for each JPA annotation the model reads, each built from its javax name.
 * all() yields the names to look up on an element, and fqn(...) chooses the name to write when an
 * annotation is added to a class.
 */
package com.intellij.jpa.model.common.persistence;

import com.intellij.javaee.utils.JavaeeClass;

/**
 * The JPA annotations, each in its javax and jakarta namespace.
 */
public interface JpaAnnotationConstants {
  JavaeeClass ENTITY_ANNO = JavaeeClass.create("javax.persistence.Entity");
  JavaeeClass MAPPED_SUPERCLASS_ANNO = JavaeeClass.create("javax.persistence.MappedSuperclass");
  JavaeeClass EMBEDDABLE_ANNO = JavaeeClass.create("javax.persistence.Embeddable");
  /**
   * Its value attribute, a class literal or an array of them, names the listener classes of an
   * entity.
   */
  JavaeeClass ENTITY_LISTENERS_ANNO = JavaeeClass.create("javax.persistence.EntityListeners");
  JavaeeClass ACCESS_ANNO = JavaeeClass.create("javax.persistence.Access");
  JavaeeClass COLUMN_ANNO = JavaeeClass.create("javax.persistence.Column");
  JavaeeClass JOIN_COLUMN_ANNO = JavaeeClass.create("javax.persistence.JoinColumn");
  JavaeeClass PRIMARY_KEY_JOIN_COLUMN_ANNO = JavaeeClass.create("javax.persistence.PrimaryKeyJoinColumn");
  JavaeeClass TABLE_ANNO = JavaeeClass.create("javax.persistence.Table");
  /**
   * Searched on a class and then its superclasses for the strategy attribute.
   */
  JavaeeClass INHERITANCE_ANNO = JavaeeClass.create("javax.persistence.Inheritance");
  /**
   * On any method, this or the embedded-id annotation switches attribute listing from fields to
   * getters.
   */
  JavaeeClass ID_ANNO = JavaeeClass.create("javax.persistence.Id");
  JavaeeClass EMBEDDED_ID_ANNO = JavaeeClass.create("javax.persistence.EmbeddedId");
  /**
   * A member with this annotation is left out of a class's attributes.
   */
  JavaeeClass TRANSIENT_ANNO = JavaeeClass.create("javax.persistence.Transient");
  JavaeeClass NAMED_QUERIES_ANNO = JavaeeClass.create("javax.persistence.NamedQueries");
  JavaeeClass NAMED_NATIVE_QUERIES_ANNO = JavaeeClass.create("javax.persistence.NamedNativeQueries");
}
