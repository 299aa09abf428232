/*
 * Base class for JAX-RS inspections. buildVisitor finds the module of the inspected file once and
 * returns the empty visitor when that module has no REST library. Otherwise each class and each
 * method handed to the visitor goes to checkClass or checkMethod, along with that module. Both
 * hooks do nothing by default, so a subclass overrides the one it needs.
 */
package com.intellij.ws.rest.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiMethod;
import com.intellij.ws.rest.utils.RSUtils;

import org.jetbrains.annotations.NotNull;

/**
 * A Java inspection of JAX-RS code: it checks each class and method of a module that has a JAX-RS library.
 */
public abstract class AbstractRestJavaInspection extends LocalInspectionTool {

  @Override
  public PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, final boolean isOnTheFly) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(holder.getFile());
    // The library check runs once per visitor rather than once per element.
    if (!RSUtils.hasRestLibrary(module)) return PsiElementVisitor.EMPTY_VISITOR;
    return new PsiElementVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        // Elements that are neither classes nor methods are ignored.
        if (element instanceof PsiClass psiClass) {
          checkClass(psiClass, holder, module);
        }
        else if (element instanceof PsiMethod psiMethod) {
          checkMethod(psiMethod, holder, module);
        }
      }
    };
  }

  /**
   * No-op by default. It receives the module that passed the library check.
   */
  protected void checkClass(final PsiClass psiClass, final ProblemsHolder holder, final @NotNull Module module) {
  }

  protected void checkMethod(final @NotNull PsiMethod psiMethod, final @NotNull ProblemsHolder holder, final @NotNull Module module) {
  }
}
