package com.intellij.jpa.model.xml.persistence.mapping;

/** The type of a discriminator column. */
public enum DiscriminatorType {
  /**
   * How the value that tells the subclasses apart is stored in its column.
   */
  STRING, CHAR, INTEGER
}
