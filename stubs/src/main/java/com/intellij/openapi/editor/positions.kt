// Stand-in for the host's editor kinds and positions.
package com.intellij.openapi.editor

enum class EditorKind { MAIN_EDITOR, CONSOLE, PREVIEW, DIFF, UNTYPED }

data class LogicalPosition(val line: Int, val column: Int, val leansForward: Boolean = false)

data class VisualPosition(val line: Int, val column: Int, val leansRight: Boolean = false)
