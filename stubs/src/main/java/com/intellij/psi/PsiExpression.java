// Stand-in for the host's Java expression.
package com.intellij.psi;

public interface PsiExpression extends PsiAnnotationMemberValue {
  PsiExpression[] EMPTY_ARRAY = new PsiExpression[0];
}
