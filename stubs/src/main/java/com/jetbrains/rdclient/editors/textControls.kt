// Stand-in for the frontend's editor host: it opens an editor for each backend text control and records the control's id.
package com.jetbrains.rdclient.editors

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key
import com.jetbrains.rd.ide.model.TextControlId

private val TEXT_CONTROL_ID = Key.create<TextControlId>("text control id")

fun Editor.getTextControlId(): TextControlId? = getUserData(TEXT_CONTROL_ID)

fun Editor.bindTextControl(id: TextControlId) = putUserData(TEXT_CONTROL_ID, id)
