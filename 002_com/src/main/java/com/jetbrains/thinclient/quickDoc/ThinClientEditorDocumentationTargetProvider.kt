package com.jetbrains.thinclient.quickDoc

import com.intellij.lang.documentation.ide.IdeDocumentationTargetProvider
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.editors.getTextControlId

/**
 * Quick documentation on the frontend: the target at an editor offset is the backend's documentation of the
 * editor's text control at that offset.
 */
class ThinClientEditorDocumentationTargetProvider(val project: Project) : IdeDocumentationTargetProvider {
  /**
   * Read and written only under this object's monitor.
   */
  private var current: LifetimeDefinition? = null

  /** A lifetime for the next documentation session; the previous session's lifetime ends. */
  val nextLifetime: Lifetime
    get() = synchronized(this) {
      // Ends the previous session's lifetime before the new one is handed out, so at most one
      // stays alive.
      current?.terminate()
      // Nested in the project's lifetime, so it also ends when the project closes.
      project.lifetime.createNested().also { current = it }
    }

  override fun documentationTargets(editor: Editor, offset: Int): List<DocumentationTarget> {
    // An editor without a text control id gets no target.
    val editorId = editor.getTextControlId() ?: return emptyList()
    return listOf(ThinClientDocumentationTarget(this, editorId, offset))
  }
}
