package com.intellij.jpa.model.common.persistence.mapping;

import com.intellij.persistence.model.PersistenceQuery;

/** A named JPQL query. */
public interface NamedQuery extends PersistenceQuery {
}
