// Stand-in for the host's core PSI helpers: the null element, and the PSI of a file or folder.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.NullPsiElement;
import com.intellij.psi.impl.source.PsiDirectoryImpl;

public class PsiUtilCore {
  public static final PsiElement NULL_PSI_ELEMENT = new NullPsiElement();

  /** The PSI of [file]: the project's file, or the folder of some of its files; none otherwise. */
  public static PsiFileSystemItem findFileSystemItem(Project project, VirtualFile file) {
    if (project == null || file == null) return null;
    PsiManager manager = PsiManager.getInstance(project);
    PsiFile psiFile = manager.findFile(file);
    if (psiFile != null) return psiFile;
    // Folders without known files give null here, unlike the platform.
    for (PsiFile each : manager.getFiles()) {
      String parent = each.getVirtualFile().getParentPath();
      if (parent.equals(file.getPath()) || parent.startsWith(file.getPath() + "/")) return new PsiDirectoryImpl(project, file.getPath());
    }
    return null;
  }
}
