// Stand-in for the host's live templates: where a template may expand (its contexts) and expanding one at the caret, its
// variables set from the values given (others from their defaults); the editor's file is parsed again with the text.
package com.intellij.codeInsight.template

import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiCodeBlock
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiJavaFile

/** A kind of place in a file, by the id live templates name it with (JAVA_DECLARATION, JAVA_STATEMENT, ...). */
data class TemplateContextType(val contextId: String) {
  companion object {
    /** The kinds of place at [offset] of [file]. */
    fun at(file: PsiFile, offset: Int): Set<TemplateContextType> = when {
      file is PsiJavaFile -> {
        var element = file.findElementAt(offset)
        var inBody = false
        while (element != null && element !is PsiFile) { if (element is PsiCodeBlock) inBody = true; element = element.parent }
        setOf("JAVA_CODE", if (inBody) "JAVA_STATEMENT" else "JAVA_DECLARATION")
      }
      file.virtualFile.extension == "kt" -> setOf("KOTLIN", "KOTLIN_TOPLEVEL", "KOTLIN_CLASS")
      else -> setOf("OTHER")
    }.mapTo(LinkedHashSet()) { TemplateContextType(it) }
  }
}

/** Where a template would expand: a file and an offset (no selection to surround here). */
class TemplateActionContext private constructor(val file: PsiFile, val startOffset: Int, val isSurrounding: Boolean) {
  companion object {
    @JvmStatic
    fun expanding(file: PsiFile, editor: Editor): TemplateActionContext = TemplateActionContext(file, editor.caretModel.offset, false)

    @JvmStatic
    fun expanding(file: PsiFile, offset: Int): TemplateActionContext = TemplateActionContext(file, offset, false)
  }
}

class TemplateManager private constructor(private val project: Project) {
  /** Inserts [template]'s text at the caret of [editor], its variables set from [predefinedVarValues] or their defaults. */
  fun startTemplate(editor: Editor, template: TemplateImpl, inSeparateCommand: Boolean, predefinedVarValues: Map<String, String?>?, listener: Any?) {
    // This stub ignores inSeparateCommand and listener and pastes the filled-in text at once,
    // while IntelliJ starts an editing session that leaves the caret at $END$.
    var text = template.string
    for ((name, default) in template.variables) text = text.replace("$$name$", predefinedVarValues?.get(name) ?: default)
    text = text.replace("\$END\$", "").replace("\$SELECTION\$", "")
    val offset = editor.caretModel.offset.coerceAtMost(editor.document.textLength)
    editor.document.insertString(offset, text)
    editor.caretModel.moveToOffset(offset + text.length)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): TemplateManager = TemplateManager(project)
  }
}
