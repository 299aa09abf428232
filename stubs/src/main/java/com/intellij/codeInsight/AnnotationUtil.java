// Stand-in for the host's annotation helpers.
package com.intellij.codeInsight;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiModifierListOwner;

import java.util.Collection;

public final class AnnotationUtil {
  private AnnotationUtil() {
  }

  /** The first annotation of [owner] whose qualified name is one of [names]. */
  public static PsiAnnotation findAnnotation(PsiModifierListOwner owner, Collection<String> names) {
    if (owner == null || owner.getModifierList() == null) return null;
    for (PsiAnnotation annotation : owner.getAnnotations()) {
      if (names.contains(annotation.getQualifiedName())) return annotation;
    }
    return null;
  }
}
