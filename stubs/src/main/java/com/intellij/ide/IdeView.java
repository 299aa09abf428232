// Stand-in for the host's view where new files are created: its folders.
package com.intellij.ide;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

public interface IdeView {
  PsiDirectory[] getDirectories();

  PsiDirectory getOrChooseDirectory();

  default void selectElement(PsiElement element) {
  }
}
