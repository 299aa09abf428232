// Stand-in for the persistence framework's mapped superclass.
package com.intellij.persistence.model;

public interface PersistentSuperclass extends PersistentEntityBase {
}
