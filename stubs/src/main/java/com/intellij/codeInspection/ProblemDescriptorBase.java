// Stand-in for the host's plain problem descriptor.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

/**
 * Holds the element itself, while IntelliJ's descriptor keeps a pointer and gives null once the
 * element is invalid.
 */
public record ProblemDescriptorBase(PsiElement getPsiElement, TextRange getTextRangeInElement, String getDescriptionTemplate,
                                   ProblemHighlightType getHighlightType, boolean isOnTheFly, LocalQuickFix[] getFixes)
  implements ProblemDescriptor {
  @Override
  public String toString() {
    return getDescriptionTemplate;
  }
}
