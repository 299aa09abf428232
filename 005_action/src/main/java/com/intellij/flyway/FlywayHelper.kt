package com.intellij.flyway

import com.intellij.java.library.JavaLibraryUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.components.Service
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import org.jetbrains.jps.model.java.JavaResourceRootType

/** Where the project keeps its Flyway migrations. */
@Service(Service.Level.PROJECT)
class FlywayHelper(private val project: Project) {
  /**
   * The folder of versioned migrations, Flyway's default location db/migration: under the first resource root of the
   * event's module, else of the first module of the project that has one.
   */
  fun generateChangelogDirPath(e: AnActionEvent?): String? {
    // The module comes from the event's module data, else from the module of its selected PSI
    // element.
    val eventModule = e?.getData(PlatformCoreDataKeys.MODULE) ?: e?.getData(CommonDataKeys.PSI_ELEMENT)?.let { ModuleUtilCore.findModuleForPsiElement(it) }
    // The event's module is tried first, then the project's modules in order, and the first
    // resource root found wins. For example, /p/src/main/resources gives
    // /p/src/main/resources/db/migration. Null when no module has a resource root.
    return (listOfNotNull(eventModule) + ModuleManager.getInstance(project).modules)
      .firstNotNullOfOrNull { ModuleRootManager.getInstance(it).getSourceRoots(JavaResourceRootType.RESOURCE).firstOrNull() }
      ?.let { it.path + "/" + MIGRATION_DIR }
  }

  companion object {
    private const val MIGRATION_DIR = "db/migration"

    @JvmStatic
    fun getInstance(project: Project): FlywayHelper = project.getService(FlywayHelper::class.java)

    /** Whether Flyway is a library of the project. */
    @JvmStatic
    fun isFlywaySupported(project: Project): Boolean = JavaLibraryUtil.hasLibraryClass(project, "org.flywaydb.core.Flyway")
  }
}
