/*
 * Offers "create bean" quick fixes on unresolved references whose element yields a simple-name
 * UAST expression that passes isApplicableExpression. registerFixes adds one intention for each
 * module template with canCreateFromReference, then one template-less intention. Each intention
 * stores the expression in a smart pointer and reads it again in isAvailable and invoke; if the
 * pointer no longer resolves, the intention is unavailable or does nothing. A template-bound
 * intention creates its bean directly. The template-less one asks selectTemplate to choose among
 * injectable templates and creates the bean in its callback.
 */
package com.intellij.spring.model.highlighting.create

import com.intellij.codeInsight.daemon.QuickFixActionRegistrar
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInsight.quickfix.UnresolvedReferenceQuickFixProvider
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import com.intellij.spring.SpringBundle
import com.intellij.spring.model.actions.selectTemplate
import com.intellij.spring.templates.MatcherContext
import com.intellij.spring.templates.SpringFileTemplateDescriptor
import com.intellij.spring.templates.SpringTemplateProvider
import com.intellij.uast.UastSmartPointer
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.sourcePsiElement

internal class SpringUastCreateBeanQuickFixProvider : UnresolvedReferenceQuickFixProvider<PsiReference>() {

  override fun getReferenceClass(): Class<PsiReference> = PsiReference::class.java

  override fun registerFixes(ref: PsiReference, registrar: QuickFixActionRegistrar) {
    val psiElement = ref.element
    val uExpression = getExpression(psiElement) ?: return

    if (!isApplicableExpression(uExpression)) return

    val module = ModuleUtilCore.findModuleForPsiElement(psiElement)
    val name = uExpression.identifier

    // The module may be null here; it is passed unchanged to the template lookup.
    val templates = SpringTemplateProvider.getTemplates(module)
      .filter { it.canCreateFromReference }

    for (template in templates) {
      registrar.register(CreateBeanIntention(template, uExpression, name))
    }
    // The template-less fallback is always registered last. In isAvailable it depends on
    // areNoMatchedTemplates rather than on a single template.
    registrar.register(CreateBeanIntention(null, uExpression, name))
  }

  private class CreateBeanIntention(
    private val template: SpringFileTemplateDescriptor?,
    uExpression: USimpleNameReferenceExpression,
    val name: String,
  ) : IntentionAction {

    /**
     * The intention outlives the highlighting pass, so the expression is held by a pointer. A null
     * element later means the code was changed or removed.
     */
    private val elementPointer = UastSmartPointer(uExpression, USimpleNameReferenceExpression::class.java)

    /**
     * The platform does not wrap invoke in a write action. Bean creation happens inside
     * processBeanCreation, including from the selectTemplate callback.
     */
    override fun startInWriteAction() = false

    override fun getText(): String {
      // A template named "Service" gives "service". With no template, the bundle's default name is
      // used. The identifier is capitalized, so "userRepo" shows as "UserRepo".
      val t: String = template?.displayName?.lowercase() ?: SpringBundle.message("spring.create.bean.dependency.default.name")
      return SpringBundle.message("spring.create.bean.dependency.fix.text", name.capitalize(), t)
    }

    override fun getFamilyName(): String = SpringBundle.message("spring.create.bean.dependency.fix.family.name")

    override fun isAvailable(project: Project, editor: Editor?, psiFile: PsiFile?): Boolean {
      // A null file or missing type extension makes the fix unavailable. The lowercased extension
      // feeds the template checks.
      val currentFileExt = psiFile?.fileType?.defaultExtension?.lowercase() ?: return false
      val module = ModuleUtilCore.findModuleForPsiElement(psiFile)
      val uExpression = elementPointer.element ?: return false
      val context = MatcherContext(project, module, psiFile = psiFile)

      return if (template != null) {
        isTemplateApplicable(template, currentFileExt, context, uExpression.identifier)
      } else {
        areNoMatchedTemplates(
          module, currentFileExt, context, uExpression.identifier
        )
      }
    }

    override fun invoke(project: Project, editor: Editor, psiFile: PsiFile) {
      val uExpression = elementPointer.element ?: return
      val reference = uExpression.sourcePsiElement ?: return
      val identifier = uExpression.identifier
      val capitalized = identifier.capitalize()

      if (template != null) {
        processBeanCreation(
          uExpression,
          reference,
          template,
          editor,
          identifier,
          capitalized,
          "quickfix",
        )
      } else {
        // The module is derived from the reference, not the edited file, so templates match the
        // reference's location.
        val module = ModuleUtilCore.findModuleForPsiElement(reference)
        val templates = SpringTemplateProvider.getTemplates(module)
          .filter { it.isInjectable }

        // The callback re-reads this pointer, so a stale expression is skipped instead of being
        // edited.
        val elementPointer = UastSmartPointer(uExpression, USimpleNameReferenceExpression::class.java)

        // The capitalized identifier is the suggested name. The callback receives the chosen
        // template and bean name, and that name replaces the capitalized one.
        selectTemplate(reference.project, module, reference.containingFile, capitalized, templates) { tpl, tplBeanName ->
          elementPointer.element?.let {
            processBeanCreation(it, reference, tpl, editor, identifier, tplBeanName, "quickfix")
          }
        }

      }
    }

    /**
     * No preview is produced because creation may involve template selection.
     */
    override fun generatePreview(project: Project, editor: Editor, psiFile: PsiFile) = IntentionPreviewInfo.EMPTY

    /**
     * The current file is made writable, even when the bean is created elsewhere.
     */
    override fun getElementToMakeWritable(currentFile: PsiFile): PsiElement = currentFile
  }
}
