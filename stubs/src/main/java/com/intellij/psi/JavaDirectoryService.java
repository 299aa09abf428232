// Stand-in for the host's Java view of folders: the package a folder is, by its path under a source root.
package com.intellij.psi;

import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.PsiPackageImpl;

public final class JavaDirectoryService {
  private static final JavaDirectoryService INSTANCE = new JavaDirectoryService();

  public static JavaDirectoryService getInstance() {
    return INSTANCE;
  }

  public PsiPackage getPackage(PsiDirectory directory) {
    VirtualFile root = ProjectFileIndex.getInstance(directory.getProject()).getSourceRootForFile(directory.getVirtualFile());
    String path = root == null ? null : VfsUtilCore.getRelativePath(directory.getVirtualFile(), root);
    return path == null ? null : new PsiPackageImpl(directory.getProject(), path.replace('/', '.'));
  }
}
