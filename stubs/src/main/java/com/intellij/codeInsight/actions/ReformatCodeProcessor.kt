// Stand-in for the host's code reformatter. Formatting is the host's engine: the files are left as they are.
package com.intellij.codeInsight.actions

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class ReformatCodeProcessor(project: Project, module: Module, processChangedTextOnly: Boolean) {
  fun run() {}
}
