package com.intellij.jpa.model.common.persistence.mapping;

/** A model element whose class may declare lifecycle callback methods (an entity listener or a persistent class). */
public interface EntityListenerMethodContainer {
}
