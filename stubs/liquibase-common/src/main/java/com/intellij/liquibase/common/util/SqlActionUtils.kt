// Stand-in for the liquibase-common plugin's SQL helpers: whether the selected editor is an SQL console.
package com.intellij.liquibase.common.util

import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project

object SqlActionUtils {
  @JvmStatic
  fun isCurrentEditorDbConsole(project: Project): Boolean =
    (FileEditorManager.getInstance(project).selectedTextEditor?.document as? DocumentImpl)?.file?.name?.endsWith(".sql") == true
}
