package com.intellij.jpa.model.common.persistence.mapping;

import com.intellij.persistence.model.PersistenceQuery;

/** A named native (SQL) query. */
public interface NamedNativeQuery extends PersistenceQuery {
}
