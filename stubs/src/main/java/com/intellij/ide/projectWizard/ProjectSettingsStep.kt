// Stand-in for the host's wizard step of the project's name and location.
package com.intellij.ide.projectWizard

import com.intellij.ide.util.projectWizard.ModuleWizardStep

abstract class ProjectSettingsStep : ModuleWizardStep()
