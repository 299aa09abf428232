// Stand-in for the host's editor implementation: an editor of a project, holding user data.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase

class EditorImpl(private val project: Project?) : UserDataHolderBase(), Editor {
  override fun getProject(): Project? = project
}
