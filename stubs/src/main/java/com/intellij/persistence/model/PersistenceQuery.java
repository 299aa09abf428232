// Stand-in for the persistence framework's named query.
package com.intellij.persistence.model;

import com.intellij.util.xml.GenericValue;

import java.util.List;

public interface PersistenceQuery {
  GenericValue<String> getName();

  GenericValue<String> getQuery();

  List<? extends PersistenceQueryParam> getQueryParams();
}
