// Stand-in for the host's module helpers (the same as ModuleUtilCore's).
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

public class ModuleUtil extends ModuleUtilCore {
  public static Module findModuleForPsiElement(PsiElement element) {
    return ModuleUtilCore.findModuleForPsiElement(element);
  }

  public static Module findModuleForFile(VirtualFile file, Project project) {
    return ModuleUtilCore.findModuleForFile(file, project);
  }
}
