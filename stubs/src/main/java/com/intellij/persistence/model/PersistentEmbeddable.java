// Stand-in for the persistence framework's embeddable.
package com.intellij.persistence.model;

public interface PersistentEmbeddable extends PersistentObject {
}
