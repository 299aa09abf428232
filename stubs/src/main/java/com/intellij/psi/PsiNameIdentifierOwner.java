// Stand-in for the host's declaration whose name is an identifier in the tree.
package com.intellij.psi;

public interface PsiNameIdentifierOwner extends PsiNamedElement {
  PsiIdentifier getNameIdentifier();
}
