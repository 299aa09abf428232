package com.intellij.ktor.actions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/** An intention on the element at the caret: the caret's offset decides whether it is offered. */
abstract class KtorElementBasedIntention(private val text: String) : IntentionAction {
  override fun getText(): String = text

  /**
   * The family name is the same text.
   */
  override fun getFamilyName(): String = text

  /**
   * Only the caret offset is passed on, so subclasses decide from offset and file alone.
   */
  override fun isAvailable(project: Project, editor: Editor, file: PsiFile): Boolean = isAvailable(editor.caretModel.offset, file)

  override fun invoke(project: Project, editor: Editor, file: PsiFile) = invoke(editor, file)

  abstract fun isAvailable(offset: Int, file: PsiFile): Boolean

  abstract fun invoke(editor: Editor, file: PsiFile)
}

/** Keeps the elements below [commonParent], the parent shared by the tokens at and before the caret. */
class KtorElementBasedIntentionIterateOverElementsClosure(private val commonParent: PsiElement?) : (PsiElement) -> Boolean {
  /**
   * Iteration goes on while the element is not commonParent; a null parent matches no element.
   */
  override fun invoke(element: PsiElement): Boolean = element != commonParent
}

typealias KtorElementBasedIntentionIterateOverElementsClosure2 = KtorElementBasedIntentionIterateOverElementsClosure
