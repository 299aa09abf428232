/*
 * Flags methods that carry more than one annotation from the HTTP method annotation set. Each
 * extra annotation gets a quick fix that removes it.
 */
package com.intellij.ws.rest.inspections;

import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiMethod;
import com.intellij.ws.common.inspections.RemoveElementFix;
import com.intellij.ws.rest.RSBundle;
import com.intellij.ws.rest.constants.RSAnnotations;

import org.jetbrains.annotations.NotNull;

/**
 * Reports methods with multiple designators (@HttpMethod annotations).
 */
public final class MultipleMethodDesignatorsInspection extends AbstractRestJavaInspection {

  @Override
  protected void checkMethod(final @NotNull PsiMethod psiMethod,
                             final @NotNull ProblemsHolder holder,
                             final @NotNull Module module) {
    final PsiAnnotation[] annotations = AnnotationUtil.findAnnotations(psiMethod, RSAnnotations.HTTP_ANNOTATIONS);
    if (annotations.length > 1) {
      // The first annotation found is kept and every later one is reported. For example, with
      // three matches, indices 1 and 2 each get a problem and a removal fix, while zero or one
      // match reports nothing.
      for (int i = 1; i < annotations.length; i++) {
        final PsiAnnotation anno = annotations[i];
        holder.registerProblem(anno,
                               getDisplayName(),
                               ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                               new RemoveElementFix(anno, RSBundle.message("remove.annotation")));
      }
    }
  }
}
