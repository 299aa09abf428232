// Stand-in for the host's editor action helpers: the command groups that typing and deleting merge into.
package com.intellij.openapi.editor.actions

object EditorActionUtil {
  @JvmField
  val EDIT_COMMAND_GROUP: Any = "EditGroup"

  @JvmField
  val DELETE_COMMAND_GROUP: Any = "DeleteGroup"
}
