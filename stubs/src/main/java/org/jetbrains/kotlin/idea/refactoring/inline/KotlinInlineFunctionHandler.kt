// Stand-in for the Kotlin plugin's inlining of a function: the call at the caret is replaced by the statements of the
// function's block body, indented as the call was.
package org.jetbrains.kotlin.idea.refactoring.inline

import com.intellij.lang.refactoring.InlineActionHandler
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.parentsWithSelf
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtNamedFunction

class KotlinInlineFunctionHandler : InlineActionHandler() {
  override fun canInlineElement(element: PsiElement?): Boolean = element is KtNamedFunction && element.bodyBlockExpression != null

  override fun inlineElement(project: Project, editor: Editor, element: PsiElement?) {
    val function = element as KtNamedFunction
    val file = (editor as EditorImpl).file as KtFile
    val call = file.findElementAt(editor.caretModel.offset)?.parentsWithSelf?.filterIsInstance<KtCallExpression>()
                 ?.firstOrNull { it.resolveFunction() == function } ?: return
    val indent = file.text.substring(0, call.start).substringAfterLast('\n').takeWhile { it.isWhitespace() }
    val body = function.bodyBlockExpression!!.text.removePrefix("{").removeSuffix("}").trimIndent().trim()
    // Arguments are dropped and parameters stay unbound in the inlined text, unlike the plugin's
    // inliner.
    file.replaceText(call.start, call.end, body.lines().joinToString("\n$indent"))
  }
}
