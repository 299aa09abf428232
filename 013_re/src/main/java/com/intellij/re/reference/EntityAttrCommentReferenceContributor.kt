/*
 * Adds clickable references to comments that sit directly in an entity class body. The comment
 * gets one reference for each registered comment handler that finds its link in the comment text,
 * and clicking a reference runs that handler's action on the comment.
 */
package com.intellij.re.reference

import com.intellij.jpa.jpb.model.reference.ActionReference
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.util.ProcessingContext

/** The links of the comments in entity classes: one for each comment handler whose link a comment has. */
class EntityAttrCommentReferenceContributor : PsiReferenceContributor() {
  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    // The pattern matches any element, so the provider does its own filtering: anything but a
    // comment whose parent is a class yields no references.
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(), object : PsiReferenceProvider() {
      override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        val comment = element as? PsiComment ?: return PsiReference.EMPTY_ARRAY
        val entityClass = comment.parent as? PsiClass ?: return PsiReference.EMPTY_ARRAY
        // A handler that finds no range is skipped, so a comment can carry several references or
        // none.
        return EntityAttrCommentHandler.EP_NAME.extensionList.mapNotNull { handler ->
          handler.getTextRangeFromJpabComment(comment.text)?.let { ActionReference(comment, it) { handler.actionPerformed(comment, entityClass) } }
        }.toTypedArray()
      }
    })
  }
}
