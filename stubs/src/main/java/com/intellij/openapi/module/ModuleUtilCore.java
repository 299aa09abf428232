// Stand-in for the host's module helpers: the module a file was added to, or a folder's files.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.PsiManagerImpl;

public class ModuleUtilCore {
  /** The module of [file], or of the first file in it when it is a folder. */
  public static Module findModuleForFile(VirtualFile file, Project project) {
    PsiManagerImpl manager = PsiManagerImpl.getInstance(project);
    for (PsiFile psiFile : manager.getFiles()) {
      String path = psiFile.getVirtualFile().getPath();
      if (path.equals(file.getPath()) || path.startsWith(file.getPath() + "/")) return manager.getModule(psiFile.getVirtualFile());
    }
    return null;
  }

  public static Module findModuleForPsiElement(PsiElement element) {
    PsiFile file = element.getContainingFile();
    return file == null ? null : PsiManagerImpl.getInstance(file.getProject()).getModule(file.getVirtualFile());
  }
}
