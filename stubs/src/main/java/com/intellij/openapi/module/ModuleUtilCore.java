// Stand-in for the host's module helpers: the module a file was added to, or a folder's files, or whose source roots
// hold it.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.PsiManagerImpl;

public class ModuleUtilCore {
  /** The module of [file], or of the first file in it when it is a folder, else of the source root that holds it. */
  public static Module findModuleForFile(VirtualFile file, Project project) {
    PsiManagerImpl manager = PsiManagerImpl.getInstance(project);
    for (PsiFile psiFile : manager.getFiles()) {
      String path = psiFile.getVirtualFile().getPath();
      if (path.equals(file.getPath()) || path.startsWith(file.getPath() + "/")) {
        Module module = manager.getModule(psiFile.getVirtualFile());
        if (module != null) return module;
      }
    }
    return ProjectFileIndex.getInstance(project).getModuleForFile(file);
  }

  public static Module findModuleForPsiElement(PsiElement element) {
    if (element instanceof PsiDirectory directory) return findModuleForFile(directory.getVirtualFile(), directory.getProject());
    PsiFile file = element.getContainingFile();
    if (file == null) return null;
    Module module = PsiManagerImpl.getInstance(file.getProject()).getModule(file.getVirtualFile());
    return module != null ? module : ProjectFileIndex.getInstance(file.getProject()).getModuleForFile(file.getVirtualFile());
  }
}
