// Stand-in for the host's method call a.b(args).
package com.intellij.psi;

public interface PsiMethodCallExpression extends PsiExpression {
  PsiReferenceExpression getMethodExpression();

  PsiExpression[] getArguments();
}
