// Stand-in for the host's inspection manager of a project: it makes problem descriptors.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public class InspectionManager {
  private final Project project;

  private InspectionManager(Project project) {
    this.project = project;
  }

  /**
   * Makes a new manager on every call, unlike IntelliJ, where the manager is one service per
   * project.
   */
  public static InspectionManager getInstance(Project project) {
    return new InspectionManager(project);
  }

  public Project getProject() {
    return project;
  }

  public ProblemDescriptor createProblemDescriptor(PsiElement element, TextRange rangeInElement, String description,
                                                   ProblemHighlightType highlightType, boolean onTheFly, LocalQuickFix... fixes) {
    return new ProblemDescriptorBase(element, rangeInElement, description, highlightType, onTheFly,
                                     fixes == null ? LocalQuickFix.EMPTY_ARRAY : fixes);
  }

  public ProblemDescriptor createProblemDescriptor(PsiElement element, String description, boolean onTheFly,
                                                   LocalQuickFix[] fixes, ProblemHighlightType highlightType) {
    return createProblemDescriptor(element, new TextRange(0, element.getTextRange().getLength()), description, highlightType, onTheFly, fixes);
  }
}
