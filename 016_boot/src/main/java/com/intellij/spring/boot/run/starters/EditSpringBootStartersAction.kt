/*
 * Lets the user choose Spring Boot starters for a module that already lists a spring-boot library,
 * then adds the chosen starters as libraries. update and actionPerformed both read the Boot
 * version from the module's library coordinates. The dialog is built around a starters builder for
 * the module and the modules whose names extend it.
 */
package com.intellij.spring.boot.run.starters

import com.intellij.microservices.jvm.dependencies.FrameworkDependenciesDialog
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.ui.Messages
import com.intellij.spring.boot.run.SpringBootRunBundle
import java.io.IOException

/**
 * Library entries read "group:artifact:version"; the ":" added after this prefix matches
 * spring-boot exactly, so spring-boot-starter does not count.
 */
private const val SPRING_BOOT = "org.springframework.boot:spring-boot"

/** Edits the Spring Boot starters of the context's module: those chosen in the dialog are added to its libraries. */
class EditSpringBootStartersAction : AnAction() {
  override fun update(e: AnActionEvent) {
    // The action is shown only when the context module has a spring-boot library.
    e.presentation.isEnabledAndVisible = e.getData(PlatformCoreDataKeys.MODULE)?.let(::getSpringBootVersion) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val module = e.getData(PlatformCoreDataKeys.MODULE) ?: return
    val bootVersion = getSpringBootVersion(module) ?: return
    // Gradle's source-set modules ("app.main", "app.test") share the build of "app"
    val relatedModules = ModuleManager.getInstance(module.project).modules.filter { it.name.startsWith(module.name + ".") }
    val builder = SpringBootStartersModuleBuilder(module, bootVersion, relatedModules)
    val title = SpringBootRunBundle.message("spring.boot.edit.starters.title")
    // An IOException while building the dialog is shown as an error, and the module is left
    // unchanged.
    val dialog = try {
      FrameworkDependenciesDialog(module.project, builder)
    }
    catch (ex: IOException) {
      Messages.showErrorDialog(ex.message, title)
      return
    }
    dialog.title = title
    // Cancelling the dialog leaves the module untouched.
    if (!dialog.showAndGet()) return
    for (starter in builder.context.dependencies.filterIsInstance<SpringBootStarterDependency>()) {
      val coordinates = starter.coordinates
      // Only SpringBootStarterDependency entries are added; a null version is left out, giving
      // "group:artifact".
      ModuleRootManager.getInstance(module).addLibrary(listOfNotNull(coordinates.groupId, coordinates.artifactId, coordinates.version).joinToString(":"))
    }
  }

  /**
   * The version is whatever follows the last ':', e.g.
   * "org.springframework.boot:spring-boot:3.3.1" gives "3.3.1"; the first matching library wins.
   */
  private fun getSpringBootVersion(module: Module): String? =
    ModuleRootManager.getInstance(module).libraries.firstOrNull { it.startsWith("$SPRING_BOOT:") }?.substringAfterLast(':')
}
