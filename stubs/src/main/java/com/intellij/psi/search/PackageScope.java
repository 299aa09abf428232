// Stand-in for the host's scope of a package: the files that lie directly in its folder under a source root.
package com.intellij.psi.search;

import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiPackage;

public final class PackageScope {
  private PackageScope() {
  }

  public static GlobalSearchScope packageScope(PsiPackage aPackage, boolean includeSubpackages) {
    String folder = aPackage.getQualifiedName().replace('.', '/');
    ProjectFileIndex index = ProjectFileIndex.getInstance(aPackage.getProject());
    return GlobalSearchScope.of(aPackage.getProject(), file -> {
      VirtualFile root = index.getSourceRootForFile(file);
      String path = root == null ? null : VfsUtilCore.getRelativePath(file, root);
      if (path == null) return false;
      String parent = path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "";
      return parent.equals(folder) || includeSubpackages && parent.startsWith(folder + "/");
    });
  }
}
