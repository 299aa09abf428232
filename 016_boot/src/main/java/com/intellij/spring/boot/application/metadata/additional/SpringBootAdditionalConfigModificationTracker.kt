package com.intellij.spring.boot.application.metadata.additional

import com.intellij.json.psi.JsonLanguage
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiManager

/** Counts the changes of the project's JSON files, where the additional metadata of config keys is written. */
class SpringBootAdditionalConfigModificationTracker(private val project: Project) : ModificationTracker {
  /**
   * Tied to every JSON file of the project, not only metadata files, so any JSON edit changes the
   * count and invalidates what depends on it.
   */
  override fun getModificationCount(): Long = PsiManager.getInstance(project).modificationTracker.forLanguage(JsonLanguage).modificationCount

  companion object {
    @JvmStatic
    fun getInstance(project: Project): SpringBootAdditionalConfigModificationTracker =
      project.getService(SpringBootAdditionalConfigModificationTracker::class.java)
  }
}
