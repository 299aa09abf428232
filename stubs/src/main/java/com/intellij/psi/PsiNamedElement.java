// Stand-in for the host's named PSI element.
package com.intellij.psi;

public interface PsiNamedElement extends PsiElement {
  String getName();

  /**
   * Throws UnsupportedOperationException in this stub, unlike the host, whose declarations rename
   * themselves.
   */
  default PsiElement setName(String name) {
    throw new UnsupportedOperationException("rename " + this);
  }
}
