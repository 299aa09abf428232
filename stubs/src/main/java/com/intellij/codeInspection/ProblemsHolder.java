// Stand-in for the host's collector of the problems an inspection reports in a file.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

public class ProblemsHolder {
  private final InspectionManager manager;
  private final PsiFile file;
  private final boolean onTheFly;
  private final List<ProblemDescriptor> problems = new ArrayList<>();

  public ProblemsHolder(InspectionManager manager, PsiFile file, boolean onTheFly) {
    this.manager = manager;
    this.file = file;
    this.onTheFly = onTheFly;
  }

  public void registerProblem(ProblemDescriptor problem) {
    problems.add(problem);
  }

  public void registerProblem(PsiElement element, String description, LocalQuickFix... fixes) {
    registerProblem(element, description, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, fixes);
  }

  public void registerProblem(PsiElement element, String description, ProblemHighlightType highlightType, LocalQuickFix... fixes) {
    registerProblem(manager.createProblemDescriptor(element, description, onTheFly, fixes, highlightType));
  }

  public List<ProblemDescriptor> getResults() {
    return problems;
  }

  public InspectionManager getManager() {
    return manager;
  }

  public PsiFile getFile() {
    return file;
  }

  public Project getProject() {
    return manager.getProject();
  }

  public boolean isOnTheFly() {
    return onTheFly;
  }
}
