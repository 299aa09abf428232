// Stand-in for the host's PSI folder: the files in it, and the folder's path.
package com.intellij.psi;

public interface PsiDirectory extends PsiFileSystemItem {
  PsiDirectory[] EMPTY_ARRAY = new PsiDirectory[0];

  PsiFile[] getFiles();

  default PsiFile findFile(String name) {
    for (PsiFile file : getFiles()) {
      if (file.getName().equals(name)) return file;
    }
    return null;
  }

  /** The folder [name] in this one, made when missing. */
  PsiDirectory createSubdirectory(String name);

  /** The folder [name] in this one, or null when it has none. */
  PsiDirectory findSubdirectory(String name);

  /** The folder's path in the project. */
  String getPath();

  /** The folder as a virtual file with no text. */
  @Override
  default com.intellij.openapi.vfs.VirtualFile getVirtualFile() {
    return new com.intellij.openapi.vfs.LightVirtualFile(getPath(), "");
  }
}
