package com.intellij.jpa.jpb.model.reference

import com.intellij.openapi.util.TextRange
import com.intellij.pom.Navigatable
import com.intellij.pom.PomTarget
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.impl.source.PomTargetPsiElementImpl

/** A link in a generated comment, [range] of [element]: following it (navigating to its target) runs [action]. */
class ActionReference(element: PsiElement, range: TextRange, private val action: Runnable) : PsiReferenceBase<PsiElement>(element, range, true) {
  /**
   * Each resolve makes a new target whose navigation runs the action instead of opening code.
   */
  override fun resolve(): PsiElement = PomTargetPsiElementImpl(element.project, object : PomTarget, Navigatable {
    // The target stays valid as long as the element holding the link does.
    override fun isValid(): Boolean = element.isValid

    override fun navigate(requestFocus: Boolean) = action.run()
  })

  companion object {
    /** The range in [commentText] of the first group of [regex], the link, or null when the comment has none. */
    @JvmStatic
    fun getTextRangeFromComment(commentText: CharSequence, regex: String): TextRange? =
      Regex(regex).find(commentText)?.groups?.get(1)?.range?.let { TextRange(it.first, it.last + 1) }
  }
}
