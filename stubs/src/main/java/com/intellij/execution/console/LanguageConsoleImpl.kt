// Stand-in for the host's language console: a console with an editor of its history and one of its input.
package com.intellij.execution.console

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

open class LanguageConsoleImpl(project: Project, historyEditor: Editor, val consoleEditor: Editor) : ConsoleViewImpl(project, false) {
  init {
    editor = historyEditor
  }
}
