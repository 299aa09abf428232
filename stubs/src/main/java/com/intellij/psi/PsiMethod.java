// Stand-in for the host's Java method or constructor.
package com.intellij.psi;

public interface PsiMethod extends PsiMember, PsiNameIdentifierOwner {
  PsiMethod[] EMPTY_ARRAY = new PsiMethod[0];

  boolean isConstructor();

  /** Null for a constructor. */
  PsiType getReturnType();

  PsiTypeElement getReturnTypeElement();

  PsiParameterList getParameterList();

  /** The statements of the body, or null when the method has none. */
  PsiCodeBlock getBody();
}
