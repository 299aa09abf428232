/*
 * Declares the factory methods for each attribute element an embeddable's attributes section can
 * hold, from basic and embedded to relations, element collections and transient fields.
 */
package com.intellij.jpa.model.xml.persistence.mapping;

import com.intellij.util.xml.DomElement;

/** The attributes element of an embeddable in orm.xml. */
public interface EmbeddableAttributes extends DomElement {
  Basic addBasic();

  Embedded addEmbedded();

  ManyToMany addManyToMany();

  ManyToOne addManyToOne();

  OneToMany addOneToMany();

  OneToOne addOneToOne();

  ElementCollection addElementCollection();

  Transient addTransient();
}
