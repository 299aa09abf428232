/*
 * The values of a relationship's fetch attribute; each carries a capitalized label that
 * getDisplayName returns.
 */
package com.intellij.jpa.model.xml.persistence.mapping;

/** When a relationship is loaded. */
public enum FetchType {
  LAZY("Lazy"), EAGER("Eager");

  private final String displayName;

  FetchType(String displayName) {
    this.displayName = displayName;
  }

  public String getDisplayName() {
    return displayName;
  }
}
