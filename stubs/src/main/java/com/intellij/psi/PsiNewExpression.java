// Stand-in for the host's new expression: the class created and the arguments of its constructor.
package com.intellij.psi;

public interface PsiNewExpression extends PsiExpression {
  /** The type created, resolved through the file it is written in. */
  PsiType getType();

  PsiExpression[] getArguments();
}
