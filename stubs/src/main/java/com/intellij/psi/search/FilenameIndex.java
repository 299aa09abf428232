// Stand-in for the host's index of files by name: the project's files of that name in the scope.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FilenameIndex {
  private FilenameIndex() {
  }

  public static Collection<VirtualFile> getVirtualFilesByName(String name, GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    for (PsiFile file : PsiManager.getInstance(scope.getProject()).getFiles()) {
      if (name.equals(file.getName()) && scope.contains(file.getVirtualFile())) result.add(file.getVirtualFile());
    }
    return result;
  }
}
