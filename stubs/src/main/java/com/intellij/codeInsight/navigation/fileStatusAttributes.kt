// Stand-in for the host's navigation helpers: the attributes that show a file's version-control status.
package com.intellij.codeInsight.navigation

import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.FileStatusManager
import com.intellij.openapi.vfs.VirtualFile

fun fileStatusAttributes(project: Project, file: VirtualFile): TextAttributes? =
  FileStatusManager.getInstance(project).getStatus(file).color?.let { TextAttributes(it, null, null) }
