package com.intellij.jpa.model.common.persistence.mapping;

import com.intellij.persistence.model.PersistentEmbeddable;

/** An embeddable class of the mappings. */
public interface Embeddable extends PersistentEmbeddable {
}
