// Stand-in for the host's problem: where it is, what it says, how it shows and its fixes.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public interface ProblemDescriptor {
  ProblemDescriptor[] EMPTY_ARRAY = new ProblemDescriptor[0];

  PsiElement getPsiElement();

  default PsiElement getStartElement() {
    return getPsiElement();
  }

  TextRange getTextRangeInElement();

  String getDescriptionTemplate();

  ProblemHighlightType getHighlightType();

  LocalQuickFix[] getFixes();
}
