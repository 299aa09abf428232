// Stand-in for the host's editor implementation: an editor of a project (and of a file, or of a document), holding user
// data and a caret; its text component of fixed-size characters can have its painting suppressed.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.psi.PsiFile
import java.awt.Graphics
import java.awt.Point
import javax.swing.JComponent
import javax.swing.JScrollPane

class EditorImpl(private val project: Project?) : UserDataHolderBase(), Editor, CaretModel {
  var file: PsiFile? = null
    private set
  private var document: Document? = null
  private var editorKind = EditorKind.MAIN_EDITOR
  private var offset = 0

  /** An editor of [file]. */
  constructor(file: PsiFile) : this(file.project) {
    this.file = file
  }

  /** An editor of [document], of [editorKind]. */
  constructor(project: Project?, document: Document, editorKind: EditorKind) : this(project) {
    this.document = document
    this.editorKind = editorKind
  }

  override fun getProject(): Project? = project

  /** The file as it is now: a document's edit puts a new tree in the place of the old one. */
  private val current: PsiFile?
    get() = file?.let { com.intellij.psi.impl.source.PsiManagerImpl.getInstance(it.project).findFile(it.virtualFile.path) ?: it }

  /**
   * Without a given document, each call makes a new one; the host's editor keeps one.
   */
  override fun getDocument(): Document = document ?: DocumentImpl(current ?: throw IllegalStateException("No file in this editor"))

  override fun getCaretModel(): CaretModel = this

  override fun getVirtualFile(): com.intellij.openapi.vfs.VirtualFile? = current?.virtualFile

  override fun getOffset(): Int = offset

  override fun moveToOffset(offset: Int) {
    this.offset = offset
  }

  override fun getEditorKind(): EditorKind = editorKind

  var isPaintingSuppressed: Boolean = false
    private set

  val contentComponent: EditorComponentImpl by lazy { EditorComponentImpl(this) }
  val scrollPane: JScrollPane by lazy { JScrollPane(contentComponent) }

  override fun getComponent(): JComponent = scrollPane

  fun suppressPainting(suppress: Boolean) {
    isPaintingSuppressed = suppress
  }

  override fun visualToLogicalPosition(position: VisualPosition): LogicalPosition = LogicalPosition(position.line, position.column, position.leansRight)

  override fun xyToLogicalPosition(point: Point): LogicalPosition {
    val metrics = contentComponent.getFontMetrics(contentComponent.font)
    return LogicalPosition(point.y / metrics.height.coerceAtLeast(1), point.x / metrics.charWidth('m').coerceAtLeast(1))
  }
}

class EditorComponentImpl(val editor: EditorImpl) : JComponent() {
  override fun paintComponent(g: Graphics) {
    if (!editor.isPaintingSuppressed) super.paintComponent(g)
  }
}
