// Stand-in for the host's lambda expression.
package com.intellij.psi;

public interface PsiLambdaExpression extends PsiExpression {
  PsiParameterList getParameterList();

  /** An expression or a code block. */
  PsiElement getBody();
}
