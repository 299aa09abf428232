package com.intellij.jpa.model.manipulators;

import com.intellij.jam.reflect.JamClassMeta;
import com.intellij.psi.PsiClass;

/** Helpers of the manipulators of annotated persistent classes. */
public final class JpaAnnoObjectManipulator {
  private JpaAnnoObjectManipulator() {
  }

  /** The model element that [meta] makes of [psiClass]. */
  @SuppressWarnings("unchecked")
  public static <T> T getClassJamElement(JamClassMeta<?> meta, PsiClass psiClass) {
    // Unchecked cast: the caller's T must be the meta's element type, else a ClassCastException is
    // raised where the result is assigned.
    return (T)meta.getJamElement(psiClass);
  }
}
