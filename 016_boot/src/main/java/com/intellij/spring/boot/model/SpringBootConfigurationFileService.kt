/*
 * Finds a module's application configuration files by name, then follows their
 * spring.config.import entries breadth-first. The seed files come from the PSI manager's files,
 * filtered by name, module scope and test roots. Each file is visited once, and the
 * insertion-ordered result both records visits and forms the answer.
 */
package com.intellij.spring.boot.model

import com.intellij.lang.properties.psi.PropertiesFile
import com.intellij.openapi.module.Module
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.FilenameIndex

/**
 * The whole file name must match: "application.yml", "application-dev.properties" and
 * "application-k8s.prod.yaml" do; "application.json" and "myapplication.yml" do not.
 */
private val APPLICATION_CONFIG_NAME = Regex("""application(-[\w.]+)?\.(properties|ya?ml)""")

/** Finds a module's Spring Boot configuration files: `application[-profile].properties|yml|yaml` and what they import. */
class SpringBootConfigurationFileService {
  fun isApplicationConfigurationFile(file: PsiFile): Boolean = APPLICATION_CONFIG_NAME.matches(file.name)

  /**
   * The module's application configuration files, those under test roots only when [includeTests], and the files that
   * their `spring.config.import` lists (by file name, in the module).
   */
  fun findConfigFilesWithImports(module: Module, includeTests: Boolean): Collection<VirtualFile> {
    val psiManager = PsiManager.getInstance(module.project)
    val index = ProjectFileIndex.getInstance(module.project)
    val result = LinkedHashSet<VirtualFile>()
    val queue = ArrayDeque(psiManager.files.filter {
      isApplicationConfigurationFile(it) && module.moduleScope.contains(it.virtualFile) && (includeTests || !index.isInTestSourceContent(it.virtualFile))
    }.map { it.virtualFile })
    while (queue.isNotEmpty()) {
      val file = queue.removeFirst()
      // A file seen before is skipped, so import cycles end and duplicates never reach the result.
      if (!result.add(file)) continue
      // Only files whose PSI is a PropertiesFile have their imports read; any other matching file
      // is still returned, but its imports are not followed.
      val imports = (psiManager.findFile(file) as? PropertiesFile)?.properties.orEmpty().filter { it.key == "spring.config.import" }
      for (location in imports.flatMap { it.value.split(',') }) {
        // Each comma-separated location is reduced to a bare file name, e.g.
        // "optional:classpath:config/extra.properties" gives "extra.properties". Every file of
        // that name in the module is queued, whatever its folder, and the includeTests filter does
        // not apply to imports.
        queue += FilenameIndex.getVirtualFilesByName(location.trim().substringAfterLast(':').substringAfterLast('/'), module.moduleScope)
      }
    }
    return result
  }

  companion object {
    @JvmStatic
    fun getInstance(): SpringBootConfigurationFileService =
      com.intellij.openapi.application.ApplicationManager.getApplication().getService(SpringBootConfigurationFileService::class.java)
  }
}
