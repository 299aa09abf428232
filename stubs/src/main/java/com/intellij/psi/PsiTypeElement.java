// Stand-in for the host's type as written in source.
package com.intellij.psi;

public interface PsiTypeElement extends PsiElement {
  PsiType getType();
}
