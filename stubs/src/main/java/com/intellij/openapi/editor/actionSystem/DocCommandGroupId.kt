// Stand-in for the host's command group of one document's changes.
package com.intellij.openapi.editor.actionSystem

import com.intellij.openapi.editor.Document

class DocCommandGroupId private constructor(val document: Document, val groupId: Any) {
  companion object {
    @JvmStatic
    fun noneGroupId(document: Document): DocCommandGroupId = DocCommandGroupId(document, Any())
  }
}
