// Stand-in for the persistence framework's inheritance strategies.
package com.intellij.persistence.model;

public enum PersistenceInheritanceType {
  SINGLE_TABLE, JOINED, TABLE_PER_CLASS
}
