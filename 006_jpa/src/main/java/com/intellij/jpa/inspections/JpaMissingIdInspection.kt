/*
 * Reports entity classes whose persistence model has no id attribute and offers a quick fix that
 * adds a Long field annotated as the id. checkClass handles only entity roles whose persistent
 * object is a PersistentEntity, and checkObjectHasId queries the entity's attributes through a
 * browser scoped to the role's facet and unit. The problem sits on the class anchor, and the fix
 * keeps a smart pointer to that anchor together with the role. The fix starts outside a write
 * action and opens its own write command. Its preview instead rebuilds the fix against the preview
 * copy and writes into that copy directly. After a real edit the caret moves into the class.
 */
package com.intellij.jpa.inspections

import com.intellij.codeInsight.intention.FileModifier
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInsight.intention.preview.IntentionPreviewUtils
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.util.IntentionFamilyName
import com.intellij.jpa.highlighting.JpaHighlightingMessages
import com.intellij.jpa.jpb.model.core.util.Fqn
import com.intellij.jpa.jpb.model.psibuilder.common.PsiMemberInsertionPlace
import com.intellij.jpa.jpb.model.psibuilder.pojobean.PojoBeanConfiguration
import com.intellij.jpa.jpb.model.psibuilder.pojobean.PojoBeanWriter
import com.intellij.jpa.jpb.model.psibuilder.pojobean.annotation
import com.intellij.jpa.jpb.model.psibuilder.pojobean.field
import com.intellij.jpa.model.common.persistence.JpaAnnotationConstants
import com.intellij.jpa.util.JpaUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.persistence.model.PersistentEntity
import com.intellij.persistence.roles.PersistenceClassRole
import com.intellij.persistence.roles.PersistenceClassRoleEnum
import com.intellij.persistence.util.PersistenceCommonUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.endOffset
import org.jetbrains.uast.UClass
import org.jetbrains.uast.getAnchorPsi
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.toUElement

class JpaMissingIdInspection : AbstractUastJpaInspection() {

   override fun checkClass(aClass: UClass?, role: PersistenceClassRole, holder: ProblemsHolder, isOnTheFly: Boolean) {
      val persistentObject = role.persistentObject
      if (persistentObject is PersistentEntity && role.type == PersistenceClassRoleEnum.ENTITY) {
         checkObjectHasId(aClass, persistentObject, role, holder)
      }
   }


   private fun checkObjectHasId(uClass: UClass?, persistentEntity: PersistentEntity,
                                role: PersistenceClassRole, holder: ProblemsHolder) {
      // A missing class or a class with no source anchor yields no problem.
      val sourcePsi = uClass?.getAnchorPsi() ?: return
      val browser = PersistenceCommonUtil.createFacetAndUnitModelBrowser(role.facet, role.persistenceUnit, null)
      // An entity counts as having an id if any returned attribute is an id attribute, so an
      // entity with no attributes at all is reported.
      val hasId = browser.queryAttributes(persistentEntity)
         .any { attr -> attr.attributeModelHelper.isIdAttribute }
      if (hasId) return

      val pointer = SmartPointerManager.getInstance(sourcePsi.project)
         .createSmartPsiElementPointer(sourcePsi)
      holder.registerProblem(sourcePsi, JpaHighlightingMessages.message("persistent.entity.0.should.have.id", persistentEntity.name.value),
                             AddIdAttributeFix(pointer, role))
   }

   /**
    * Both fields are marked safe for preview; getFileModifierForPreview still re-targets the class
    * pointer at the preview copy.
    */
   private class AddIdAttributeFix(
      @FileModifier.SafeFieldForPreview private val classPointer: SmartPsiElementPointer<PsiElement>,
      @FileModifier.SafeFieldForPreview private val role: PersistenceClassRole
   ) : LocalQuickFix {

      override fun getFileModifierForPreview(target: PsiFile): FileModifier? {
         // The original anchor is mapped to the matching element of the copied file; if there is
         // no match, null means no preview is built.
         val current = PsiTreeUtil.findSameElementInCopy(classPointer.element, target) ?: return null
         val pointer = SmartPointerManager.getInstance(target.project).createSmartPsiElementPointer(current)
         return AddIdAttributeFix(pointer, role)
      }

      override fun getName(): String {
         return familyName
      }

      @IntentionFamilyName
      override fun getFamilyName(): String {
         return JpaHighlightingMessages.message("quick.fix.name.add.id.attribute")
      }

      override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
         addIdAttribute(role, classPointer)
      }

      /**
       * Returning false is needed because addIdAttribute wraps only the generation in its own
       * write command and moves the caret after that command ends.
       */
      override fun startInWriteAction(): Boolean {
         return false
      }

      override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
         // Trace: start element, then its file, then a fix bound to that copy, then applyFix on
         // the copy, giving DIFF; a null at any step gives EMPTY.
         return getFileModifierForPreview(
            (previewDescriptor.startElement ?: return IntentionPreviewInfo.EMPTY).containingFile!!)
            ?.let { it as? LocalQuickFix }
            ?.apply { applyFix(project, previewDescriptor) }
            ?.let { IntentionPreviewInfo.DIFF }
            ?: IntentionPreviewInfo.EMPTY
      }


      private fun addIdAttribute(role: PersistenceClassRole, classPointer: SmartPsiElementPointer<PsiElement>) {
         val targetClass = classPointer.element ?: return
         // Walks up from the pointed anchor to its enclosing UClass; if the anchor is gone or has
         // no class, nothing is changed.
         val uClass = targetClass.getUastParentOfType<UClass>(UClass::class.java) ?: return
         val persistentObject = role.persistentObject
         if (!persistentObject.isValid) return

         // In unit test mode the attribute name comes from the test user response; otherwise it is
         // "id".
         val attributeName = if (ApplicationManager.getApplication().isUnitTestMode) JpaUtil.getTestUserResponse().name else "id"
         val pojoBeanWriter = PojoBeanWriter.getInstance(targetClass) ?: return
         // The generation is kept as a lambda so the same edit runs either directly on a preview
         // copy or inside a write command.
         val generation = {
            pojoBeanWriter.addAttribute(PojoBeanConfiguration.guessForPsiClass(uClass.javaPsi),
                                        uClass.javaPsi,
                                        field(attributeName!!, Fqn("Long", null)) { annotation(JpaAnnotationConstants.ID_ANNO.fqn(targetClass.project)) },
                                        PsiMemberInsertionPlace(null, null, true))
         }
         // Preview elements live in a copy, so they are edited without a command or undo entry.
         val isPreview = IntentionPreviewUtils.isPreviewElement(targetClass)
         if (isPreview) generation()
         else WriteCommandAction.runWriteCommandAction(targetClass.project, JpaHighlightingMessages.message("quick.fix.name.add.id.attribute"), null, {
               // In tests a read-only file is made writable first, so the generation can modify
               // it.
               if (ApplicationManager.getApplication().isUnitTestMode && !targetClass.containingFile.isWritable) {
                  targetClass.containingFile.virtualFile.isWritable = true
               }
               generation()
            }, null)
         // Put the caret after the type of the first field of the class
         if (!isPreview) (uClass.sourcePsi?.toUElement() as? UClass)?.fields?.firstOrNull()
            ?.typeReference?.sourcePsi?.endOffset?.let { targetOffset ->
               FileEditorManager.getInstance(targetClass.project).selectedTextEditor?.let { editor ->
                  editor.caretModel.moveToOffset(targetOffset)
               }
            }
      }
   }
}
