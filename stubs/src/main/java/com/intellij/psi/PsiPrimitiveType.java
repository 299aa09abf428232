// Stand-in for the host's primitive type (int, long, void, ...).
package com.intellij.psi;

public final class PsiPrimitiveType extends PsiType {
  private final String name;
  private final String boxedName;

  PsiPrimitiveType(String name, String boxedName) {
    this.name = name;
    this.boxedName = boxedName;
  }

  @Override
  public String getCanonicalText() {
    return name;
  }

  /** The wrapper class's qualified name, or null for void and null. */
  public String getBoxedTypeName() {
    return boxedName;
  }
}
