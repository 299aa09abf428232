// Stand-in for the host's PSI of a file or folder: the virtual file it stands for.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFileSystemItem extends PsiNamedElement {
  VirtualFile getVirtualFile();
}
