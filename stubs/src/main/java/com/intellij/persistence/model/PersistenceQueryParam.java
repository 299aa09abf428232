// Stand-in for the persistence framework's parameter of a query (:name or ?1).
package com.intellij.persistence.model;

public interface PersistenceQueryParam {
  String getName();
}
