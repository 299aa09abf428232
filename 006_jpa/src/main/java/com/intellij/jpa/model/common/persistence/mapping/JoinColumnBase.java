package com.intellij.jpa.model.common.persistence.mapping;

/** A join column or primary-key join column. */
public interface JoinColumnBase extends ColumnBase {
}
