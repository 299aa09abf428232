// Stand-in for the host's modifier list: modifiers and annotations of a declaration.
package com.intellij.psi;

public interface PsiModifierList extends PsiElement {
  boolean hasModifierProperty(String name);

  void setModifierProperty(String name, boolean value);

  PsiAnnotation[] getAnnotations();

  default PsiAnnotation findAnnotation(String qualifiedName) {
    for (PsiAnnotation annotation : getAnnotations()) {
      if (qualifiedName.equals(annotation.getQualifiedName())) return annotation;
    }
    return null;
  }

  PsiAnnotation addAnnotation(String qualifiedName);
}
