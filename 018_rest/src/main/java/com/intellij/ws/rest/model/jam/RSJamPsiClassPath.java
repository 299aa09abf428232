/*
 * A JAM element for a class annotated with @Path in either namespace. Its key is a sub-key of
 * RSJamPath.PATH_JAM_KEY, the same parent key that the method path's key uses.
 */
package com.intellij.ws.rest.model.jam;

import com.intellij.jam.reflect.JamAnnotationMeta;
import com.intellij.jam.reflect.JamClassMeta;
import com.intellij.psi.PsiClass;
import com.intellij.semantic.SemKey;
import com.intellij.ws.rest.constants.RSAnnotations;

/**
 * A resource class: a class or interface annotated with {@code @Path}.
 */
public class RSJamPsiClassPath extends RSJamPath<PsiClass> {
  /**
   * Derived from the shared path key rather than created on its own, so class paths and method
   * paths share one key family.
   */
  public static final SemKey<RSJamPsiClassPath> CLASS_JAM_KEY = PATH_JAM_KEY.subKey("RSJamPsiClassPath");

  public static final JamClassMeta<RSJamPsiClassPath> META =
    new JamClassMeta<>(null, RSJamPsiClassPath.class, ref -> new RSJamPsiClassPath(ref.getPsiElement()))
      .addAnnotation(new JamAnnotationMeta(RSAnnotations.PATH.javax()))
      .addAnnotation(new JamAnnotationMeta(RSAnnotations.PATH.jakarta()));

  public RSJamPsiClassPath(PsiClass psiClass) {
    super(psiClass);
  }
}
