// Stand-in for the host's declaration with modifiers and annotations.
package com.intellij.psi;

import com.intellij.lang.jvm.JvmModifier;

public interface PsiModifierListOwner extends PsiElement {
  PsiModifierList getModifierList();

  default boolean hasModifierProperty(String name) {
    return getModifierList().hasModifierProperty(name);
  }

  default boolean hasModifier(JvmModifier modifier) {
    return hasModifierProperty(modifier.name().toLowerCase());
  }

  /**
   * With no modifier list this throws; IntelliJ gives null instead.
   */
  default PsiAnnotation getAnnotation(String qualifiedName) {
    return getModifierList().findAnnotation(qualifiedName);
  }

  default PsiAnnotation[] getAnnotations() {
    return getModifierList().getAnnotations();
  }

  default boolean hasAnnotation(String qualifiedName) {
    return getAnnotation(qualifiedName) != null;
  }
}
