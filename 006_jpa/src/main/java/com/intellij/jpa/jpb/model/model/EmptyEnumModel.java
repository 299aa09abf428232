package com.intellij.jpa.jpb.model.model;

/** An enum known only by its qualified name, with no constants yet: the one to create. */
public final class EmptyEnumModel implements EnumType {
  /**
   * The package and the simple name come from splitting this value at its last dot.
   */
  private final String fqn;

  public EmptyEnumModel(String fqn) {
    this.fqn = fqn;
  }

  @Override
  public String getFqn() {
    return fqn;
  }
}
