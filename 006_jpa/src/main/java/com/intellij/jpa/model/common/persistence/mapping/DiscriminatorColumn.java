package com.intellij.jpa.model.common.persistence.mapping;

/** The discriminator column of an inheritance hierarchy. */
public interface DiscriminatorColumn extends ColumnBase {
}
