package com.intellij.re.reference

import com.intellij.jpa.jpb.model.backend.ed.EntityWriter
import com.intellij.jpa.jpb.model.model.EntityAttributeModel
import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.jpa.jpb.model.psibuilder.common.PsiMemberInsertionPlace
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.TextRange
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiMember

/**
 * A link in the comments that reverse engineering writes for an attribute, "// <link> | <field>" (extension point
 * com.intellij.re.entityAttrCommentHandler): where the link is in a comment, and what following it does.
 */
abstract class EntityAttrCommentHandler {
  /** The range of the handler's link in [commentText], or null when the comment has none. */
  abstract fun getTextRangeFromJpabComment(commentText: CharSequence): TextRange?

  abstract fun actionPerformed(psiComment: PsiComment, entityClass: PsiClass)

  /** The field that [psiComment] holds after its link, in the context of [entityClass]. */
  fun getCommentedField(entityClass: PsiClass, psiComment: PsiComment): PsiMember =
    JavaPsiFacade.getInstance(entityClass.project).elementFactory.createFieldFromText(psiComment.text.substringAfter(" | "), entityClass)

  /** Writes [attribute] into [entityClass] where [psiComment] is, and deletes the comment. */
  fun addEntityAttributeAndDeleteComment(entityClass: PsiClass, attribute: EntityAttributeModel, psiComment: PsiComment) {
    // The insertion and the deletion run as one write command, so one undo restores the comment.
    WriteCommandAction.runWriteCommandAction(entityClass.project, Runnable {
      // The attribute is placed where the comment is. The comment must still exist at this point,
      // so it is deleted only after the attribute is written.
      val place = PsiMemberInsertionPlace(psiComment, null, false)
      EntityWriter.getInstance(entityClass).addAttributes(EntityPsi.getInstance(entityClass), entityClass, listOf(attribute), place)
      psiComment.delete()
    })
  }

  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName<EntityAttrCommentHandler>("com.intellij.re.entityAttrCommentHandler")
  }
}
