// Stand-in for the host's New Project wizard: its steps, the settings step a builder may extend, and its state.
package com.intellij.ide.util.projectWizard

import com.intellij.openapi.project.Project
import javax.swing.JComponent

abstract class ModuleWizardStep {
  abstract fun getComponent(): JComponent

  /** Writes the form's values to the wizard's data model. */
  abstract fun updateDataModel()

  /** Called before the step is shown. */
  open fun updateStep() {}

  open fun validate(): Boolean = true
}

interface SettingsStep

/** The wizard of a new project when [project] is null, else of a module added to [project]. */
class WizardContext(val project: Project?, val projectName: String, val projectFileDirectory: String) {
  val isCreatingNewProject: Boolean get() = project == null
}
