// Stand-in for the host's check that a file may be changed before an edit.
package com.intellij.codeInsight;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class FileModificationService {
  private static final FileModificationService INSTANCE = new FileModificationService();

  public static FileModificationService getInstance() {
    return INSTANCE;
  }

  /** Whether the file of [element] is writable. */
  public boolean prepareFileForWrite(PsiElement element) {
    PsiFile file = element == null ? null : element.getContainingFile();
    // This only reads the flag; the platform may first try to make a read-only file writable.
    return file != null && file.isWritable();
  }
}
