// Stand-in for the microservices plugin's dialog that edits a module's framework dependencies: it loads the builder's
// server options and offers their dependencies as check boxes; those ticked go into the builder's context. In
// unit-test mode the ids of [FrameworkDependenciesDialog.testChoice] are ticked and the test's dialog answer closes it.
package com.intellij.microservices.jvm.dependencies

import com.intellij.microservices.jvm.starters.WebStarterDependency
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import java.awt.GridLayout
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel

class FrameworkDependenciesDialog(project: Project?, private val builder: FrameworkModuleBuilder) : DialogWrapper(project) {
  /** The dependencies offered, when the server offers a version that the builder accepts. */
  val offered: List<WebStarterDependency> = builder.loadServerOptions(builder.context.serverUrl).let { options ->
    if (options.frameworkVersions.none(builder::isVersionAvailable)) emptyList()
    else options.dependencyCategories.flatMap { it.dependencies }
  }

  override fun createCenterPanel(): JComponent = JPanel(GridLayout(0, 1)).apply {
    for (dependency in offered) {
      add(JCheckBox(dependency.title, dependency.isIncluded).apply {
        isEnabled = !dependency.isIncluded
        addActionListener { if (isSelected) builder.context.dependencies += dependency else builder.context.dependencies -= dependency }
      })
    }
  }

  override fun showAndGet(): Boolean {
    if (ApplicationManager.getApplication().isUnitTestMode) {
      builder.context.dependencies += offered.filter { it.id in testChoice && !it.isIncluded }
    }
    return super.showAndGet()
  }

  companion object {
    /** The ids a test ticks. */
    @JvmStatic
    var testChoice: Set<String> = emptySet()
  }
}
