// Stand-in for the host's editor implementation: an editor of a project (and of a file), holding user data and a caret.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.psi.PsiFile

class EditorImpl(private val project: Project?) : UserDataHolderBase(), Editor, CaretModel {
  var file: PsiFile? = null
    private set
  private var offset = 0

  /** An editor of [file]. */
  constructor(file: PsiFile) : this(file.project) {
    this.file = file
  }

  override fun getProject(): Project? = project

  override fun getDocument(): Document = DocumentImpl(file ?: throw IllegalStateException("No file in this editor"))

  override fun getCaretModel(): CaretModel = this

  override fun getOffset(): Int = offset

  override fun moveToOffset(offset: Int) {
    this.offset = offset
  }
}
