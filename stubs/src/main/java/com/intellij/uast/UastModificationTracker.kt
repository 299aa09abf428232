// Stand-in for the host's tracker of changes that UAST sees: every PSI change of the project.
package com.intellij.uast

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiManager

class UastModificationTracker private constructor(private val project: Project) : ModificationTracker {
  override fun getModificationCount(): Long = PsiManager.getInstance(project).modificationTracker.modificationCount

  companion object {
    @JvmStatic
    fun getInstance(project: Project): UastModificationTracker = UastModificationTracker(project)
  }
}
