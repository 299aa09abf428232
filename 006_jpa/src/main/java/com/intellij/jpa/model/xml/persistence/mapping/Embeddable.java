package com.intellij.jpa.model.xml.persistence.mapping;

import com.intellij.persistence.model.PersistentEmbeddable;

/** The embeddable element of orm.xml. */
public interface Embeddable extends PersistentObjectBase, PersistentEmbeddable {
}
