// Stand-in for the host's factory of Java PSI built from text.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public interface PsiElementFactory {
  static PsiElementFactory getInstance(Project project) {
    return JavaPsiFacade.getInstance(project).getElementFactory();
  }

  PsiClass createClass(String name);

  PsiClassType createType(PsiClass aClass);

  PsiType createTypeFromText(String text, PsiElement context);

  PsiField createFieldFromText(String text, PsiElement context);

  PsiMethod createMethodFromText(String text, PsiElement context);

  PsiAnnotation createAnnotationFromText(String text, PsiElement context);

  PsiExpression createExpressionFromText(String text, PsiElement context);

  /** A comment of the text [text], with its // or its delimiters. */
  PsiComment createCommentFromText(String text, PsiElement context);
}
