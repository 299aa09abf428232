// Stand-in for the host's completion items built from their parts: text, presentation, element and insert handler; and the
// item shown with a priority among the others.
package com.intellij.codeInsight.lookup

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.psi.PsiElement
import javax.swing.Icon

/**
 * The with-methods change this item and return it, where the host's builder returns a changed
 * copy. withTypeText drops its icon and alignment, and rendering leaves out the italic flag, which
 * the host shows.
 */
class LookupElementBuilder private constructor(val `object`: Any, private val lookupString: String) : LookupElement() {
  var presentableText: String = lookupString; private set
  var isItemTextItalic: Boolean = false; private set
  var tailText: String? = null; private set
  var typeText: String? = null; private set
  var icon: Icon? = null; private set
  var psiElement: PsiElement? = null; private set
  private var insertHandler: InsertHandler<LookupElement>? = null

  override fun getLookupString(): String = lookupString

  fun withPresentableText(text: String): LookupElementBuilder = apply { presentableText = text }
  fun withItemTextItalic(italic: Boolean): LookupElementBuilder = apply { isItemTextItalic = italic }
  fun withInsertHandler(handler: InsertHandler<LookupElement>?): LookupElementBuilder = apply { insertHandler = handler }
  fun withTailText(text: String?): LookupElementBuilder = apply { tailText = text }
  fun withTypeText(text: String?, icon: Icon?, rightAligned: Boolean): LookupElementBuilder = apply { typeText = text }
  fun withIcon(icon: Icon?): LookupElementBuilder = apply { this.icon = icon }
  fun withPsiElement(element: PsiElement?): LookupElementBuilder = apply { psiElement = element }

  override fun renderElement(presentation: LookupElementPresentation) {
    presentation.itemText = presentableText
    presentation.tailText = tailText
    presentation.typeText = typeText
    presentation.icon = icon
  }

  override fun handleInsert(context: InsertionContext) {
    insertHandler?.handleInsert(context, this)
  }

  companion object {
    @JvmStatic
    fun create(lookupObject: Any, lookupString: String): LookupElementBuilder = LookupElementBuilder(lookupObject, lookupString)
  }
}

/** An item shown with [priority] among the others. */
class PrioritizedLookupElement(val delegate: LookupElement, val priority: Double) : LookupElement() {
  override fun getLookupString(): String = delegate.lookupString
  override fun renderElement(presentation: LookupElementPresentation) = delegate.renderElement(presentation)
  override fun handleInsert(context: InsertionContext) = delegate.handleInsert(context)
}
