package com.intellij.ws.rest.model.jam;

import com.intellij.jam.reflect.JamAnnotationMeta;
import com.intellij.jam.reflect.JamMethodMeta;
import com.intellij.psi.PsiMethod;
import com.intellij.semantic.SemKey;
import com.intellij.ws.rest.constants.RSAnnotations;

/**
 * A method annotated with {@code @Path}: a sub-resource method, or a sub-resource locator when it has no HTTP method.
 */
public class RSJamPsiMethodPath extends RSJamPath<PsiMethod> {
  /**
   * A subkey of PATH_JAM_KEY, beside the class path key.
   */
  public static final SemKey<RSJamPsiMethodPath> METHOD_JAM_KEY = PATH_JAM_KEY.subKey("RSJamPsiMethodPath");

  public static final JamMethodMeta<RSJamPsiMethodPath> META =
    new JamMethodMeta<>(null, ref -> new RSJamPsiMethodPath(ref.getPsiElement()))
      .addAnnotation(new JamAnnotationMeta(RSAnnotations.PATH.javax()))
      .addAnnotation(new JamAnnotationMeta(RSAnnotations.PATH.jakarta()));

  public RSJamPsiMethodPath(PsiMethod method) {
    super(method);
  }
}
