// Stand-in for the host's name = value attribute of an annotation.
package com.intellij.psi;

public interface PsiNameValuePair extends PsiElement {
  /** Null for the unnamed "value" attribute. */
  String getName();

  default String getAttributeName() {
    return getName() == null ? "value" : getName();
  }

  PsiAnnotationMemberValue getValue();
}
