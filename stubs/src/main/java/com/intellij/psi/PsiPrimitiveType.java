// Stand-in for the host's primitive type (int, long, void, ...).
package com.intellij.psi;

public final class PsiPrimitiveType extends PsiType {
  private final String name;

  PsiPrimitiveType(String name) {
    this.name = name;
  }

  @Override
  public String getCanonicalText() {
    return name;
  }
}
