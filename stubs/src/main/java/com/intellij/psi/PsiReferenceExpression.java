// Stand-in for the host's name or qualified name in an expression (a.b.c).
package com.intellij.psi;

public interface PsiReferenceExpression extends PsiExpression {
  PsiExpression getQualifierExpression();

  String getReferenceName();

  /** The identifier of the name. */
  PsiElement getReferenceNameElement();
}
