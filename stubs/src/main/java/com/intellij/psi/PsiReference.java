// Stand-in for the host's reference from a range of an element to what it names.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public interface PsiReference {
  PsiReference[] EMPTY_ARRAY = new PsiReference[0];

  PsiElement getElement();

  TextRange getRangeInElement();

  PsiElement resolve();

  String getCanonicalText();

  default boolean isSoft() {
    return false;
  }
}
