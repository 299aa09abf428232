package com.jetbrains.rdserver.ui

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.ui.awt.RelativePoint
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.rd.ide.model.BePopupPositionContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorContext
import com.jetbrains.rd.ide.model.BePopupPositionPointContext
import com.jetbrains.rdserver.editors.BackendEditorHost

/** Where a client shows a popup that the backend anchors at a point. */
object BeBackendContextProvider {
  /** In the client's editor when the point lies in a synchronized editor, else at the point on the screen. */
  fun getPointContext(session: ClientAppSession, point: RelativePoint, position: BePosition?): BePopupPositionContext? {
    val editorComponent = point.component as? EditorComponentImpl
    // No text control id means the editor is not one of a client's, so the screen point is used.
    val textControlId = editorComponent?.let { BackendEditorHost.getTextControlId(it.editor) }
    // Editor popups go above their anchor when no position is given. A screen point keeps a null
    // position.
    if (textControlId != null) return BePopupPositionEditorContext(textControlId, position ?: BePosition.Above)
    val screenPoint = point.screenPoint
    return BePopupPositionPointContext(screenPoint.x, screenPoint.y, position)
  }
}
