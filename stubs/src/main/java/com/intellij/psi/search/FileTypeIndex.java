// Stand-in for the host's index of files by type: the project's files of the type (a language's files are those parsed
// in it, .yaml and .yml alike; other types' files those with the type's extension).
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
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
      boolean ofType = fileType instanceof LanguageFileType languageType ? languageType.getLanguage().equals(file.getLanguage())
                                                                         : fileType.getDefaultExtension().equals(virtualFile.getExtension());
      if (ofType && scope.contains(virtualFile)) result.add(virtualFile);
    }
    return result;
  }
}
