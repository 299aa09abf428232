// Stand-in for the host's variable: a field, parameter or local.
package com.intellij.psi;

public interface PsiVariable extends PsiModifierListOwner, PsiNameIdentifierOwner {
  PsiType getType();

  PsiTypeElement getTypeElement();

  /**
   * Null unless overridden in this stub, unlike the host, which gives the written initializer.
   */
  default PsiExpression getInitializer() {
    return null;
  }
}
