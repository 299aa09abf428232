// Stand-in for the host's index of files by type: the project's files with the type's extension.
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FileTypeIndex {
  private FileTypeIndex() {
  }

  public static Collection<VirtualFile> getFiles(FileType fileType, GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    for (PsiFile file : PsiManager.getInstance(scope.getProject()).getFiles()) {
      VirtualFile virtualFile = file.getVirtualFile();
      if (fileType.getDefaultExtension().equals(virtualFile.getExtension()) && scope.contains(virtualFile)) result.add(virtualFile);
    }
    return result;
  }
}
