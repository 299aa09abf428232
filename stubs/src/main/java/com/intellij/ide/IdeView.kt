// Stand-in for the host's view where new files are created: its folders.
package com.intellij.ide

import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement

interface IdeView {
  fun getDirectories(): Array<PsiDirectory>
  fun getOrChooseDirectory(): PsiDirectory?
  fun selectElement(element: PsiElement) {}
}
