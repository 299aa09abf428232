// Stand-in for the host's JAM class attribute: a class literal (X.class) and the class it names.
package com.intellij.jam;

import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassObjectAccessExpression;
import com.intellij.psi.PsiClassType;

public class JamClassAttributeElement implements JamAttributeElement<PsiClass> {
  private final PsiAnnotationMemberValue value;

  public JamClassAttributeElement(PsiAnnotationMemberValue value) {
    this.value = value;
  }

  @Override
  public PsiAnnotationMemberValue getPsiElement() {
    return value;
  }

  @Override
  public PsiClass getValue() {
    return value instanceof PsiClassObjectAccessExpression e && e.getOperand().getType() instanceof PsiClassType type ? type.resolve() : null;
  }

  @Override
  public String getStringValue() {
    return value instanceof PsiClassObjectAccessExpression e ? e.getOperand().getType().getCanonicalText() : null;
  }
}
