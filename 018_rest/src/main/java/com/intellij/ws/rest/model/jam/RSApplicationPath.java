/*
 * A JAM element for a class annotated with @ApplicationPath in either namespace. META creates it
 * from the class, and getResourceValue reads the annotation's value through the shared RSJamPath
 * helper.
 */
package com.intellij.ws.rest.model.jam;

import com.intellij.jam.JamElement;
import com.intellij.jam.reflect.JamAnnotationMeta;
import com.intellij.jam.reflect.JamClassMeta;
import com.intellij.psi.PsiClass;
import com.intellij.semantic.SemKey;
import com.intellij.ws.rest.constants.RSAnnotations;

/**
 * A JAX-RS application: a class annotated with {@code @ApplicationPath}, and the path every resource is served under.
 */
public class RSApplicationPath implements JamElement {
  public static final SemKey<RSApplicationPath> PATH_JAM_KEY = SemKey.createKey("RSApplicationPath");

  /**
   * Registering both annotations lets a class annotated with either the javax or the jakarta name
   * match.
   */
  public static final JamClassMeta<RSApplicationPath> META =
    new JamClassMeta<>(null, RSApplicationPath.class, ref -> new RSApplicationPath(ref.getPsiElement()))
      .addAnnotation(new JamAnnotationMeta(RSAnnotations.APPLICATION_PATH.javax()))
      .addAnnotation(new JamAnnotationMeta(RSAnnotations.APPLICATION_PATH.jakarta()));

  private final PsiClass psiClass;

  public RSApplicationPath(PsiClass psiClass) {
    this.psiClass = psiClass;
  }

  public PsiClass getPsiElement() {
    return psiClass;
  }

  public String getResourceValue() {
    // Null when the class carries neither annotation. The search uses both names, javax first.
    return RSJamPath.getAnnotationValue(psiClass, RSAnnotations.APPLICATION_PATH.all());
  }
}
