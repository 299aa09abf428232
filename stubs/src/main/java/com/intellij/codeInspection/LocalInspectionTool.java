// Stand-in for the host's local inspection (extension point com.intellij.localInspection): its visitor walks each file.
package com.intellij.codeInspection;

import com.intellij.ide.plugins.ExtensionDeclaration;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementVisitor;

import java.util.List;

public abstract class LocalInspectionTool {
  public abstract PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly);

  /** The name that the inspection's descriptor gives it, or null when no descriptor declares it. */
  public String getDisplayName() {
    for (ExtensionDeclaration declaration : ApplicationImpl.getInstance().getDescriptors().getExtensions()
      .getOrDefault("com.intellij.localInspection", List.of())) {
      if (getClass().getName().equals(declaration.getAttributes().get("implementationClass"))) return declaration.getAttributes().get("displayName");
    }
    return null;
  }

  /** Runs the inspection on every element of [file] as the host does, and returns what it reported. */
  public List<ProblemDescriptor> processFile(PsiFile file, InspectionManager manager) {
    ProblemsHolder holder = new ProblemsHolder(manager, file, false);
    PsiElementVisitor visitor = buildVisitor(holder, false);
    file.accept(new PsiRecursiveElementVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        visitor.visitElement(element);
        super.visitElement(element);
      }
    });
    return holder.getResults();
  }
}
