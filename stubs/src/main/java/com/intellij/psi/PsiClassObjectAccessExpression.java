// Stand-in for the host's class literal X.class.
package com.intellij.psi;

public interface PsiClassObjectAccessExpression extends PsiExpression {
  PsiTypeElement getOperand();
}
