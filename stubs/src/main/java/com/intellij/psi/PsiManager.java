// Stand-in for the host's PSI manager of a project: the files of the project and the count of their changes.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.util.PsiModificationTracker;

import java.util.List;

public abstract class PsiManager {
  public static PsiManager getInstance(Project project) {
    return project.getService(PsiManager.class);
  }

  public abstract Project getProject();

  public abstract PsiFile findFile(VirtualFile file);

  /** Every file of the project, in the order they were added. */
  public abstract List<PsiFile> getFiles();

  public abstract PsiModificationTracker getModificationTracker();

  public boolean areElementsEquivalent(PsiElement element1, PsiElement element2) {
    return java.util.Objects.equals(element1, element2);
  }

  /** The folder at [file]'s path. */
  public PsiDirectory findDirectory(VirtualFile file) {
    return new com.intellij.psi.impl.source.PsiDirectoryImpl(getProject(), file.getPath());
  }
}
