// Stand-in for the host's PSI file: the root of a file's tree.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiFileSystemItem {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  VirtualFile getVirtualFile();

  default com.intellij.openapi.fileTypes.FileType getFileType() {
    return com.intellij.openapi.fileTypes.FileTypes.byExtension(getVirtualFile().getExtension());
  }

  FileViewProvider getViewProvider();

  PsiDirectory getContainingDirectory();

  /**
   * Always null in this stub; IntelliJ returns the leaf at the offset.
   */
  default PsiElement findElementAt(int offset) {
    return null;
  }

  default boolean isWritable() {
    return getVirtualFile().isWritable();
  }
}
