// Stand-in for the persistence framework's entity or mapped superclass.
package com.intellij.persistence.model;

public interface PersistentEntityBase extends PersistentObject {
}
