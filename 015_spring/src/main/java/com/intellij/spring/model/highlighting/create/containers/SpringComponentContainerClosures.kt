/*
 * Supports creating a Spring component from an unresolved reference. One path asks for a source
 * root and package in DirectorySelectionDialog, whose list this renderer draws, and returns the
 * pair, or null on cancel. The directory container's closure logs the event and then calls
 * doCreate, whose generator can make the new class public. The other path,
 * InFileSpringComponentContainer, expands a live template after the class that encloses the
 * reference. Both paths end by passing the created UClass, or null, to classCreated, which the
 * wrapper closures forward unchanged.
 */
package com.intellij.spring.model.highlighting.create.containers

import com.intellij.codeInsight.template.TemplateActionContext
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiModifier
import com.intellij.psi.util.endOffset
import com.intellij.spring.SpringFeatureUsagesCollector
import com.intellij.spring.create.SpringComponentContainer
import com.intellij.spring.create.SpringComponentContainerProvider.Context
import com.intellij.spring.model.actions.generate.SpringComponentGenerator
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.uast.UClass
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.toUElementOfType
import java.awt.Component
import javax.swing.DefaultListCellRenderer
import javax.swing.JList

/** A source root offered for a new component: its module and whether it holds tests. */
data class SourceRootInfo(val isTestSourceRoot: Boolean, val moduleName: String, val sourceRoot: VirtualFile)

/** Shows a source root by its path and module. */
internal class DirectorySelectionDialogClosure2 : DefaultListCellRenderer() {
  override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component {
    // A test root in module app at /p/src/test/java shows as "/p/src/test/java [app] (test)"; a
    // non-test root drops the suffix, and any value that is not a SourceRootInfo is passed through
    // as is.
    val text = (value as? SourceRootInfo)?.let { "${it.sourceRoot.path} [${it.moduleName}]${if (it.isTestSourceRoot) " (test)" else ""}" } ?: value
    return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus)
  }
}

/** Asks for the source root and package of the new component: the pair chosen, or null when cancelled. */
internal class CustomDirectorySpringComponentContainerShowDirectorySelectionDialogClosure2(
  private val project: Project, private val context: Context, private val roots: List<SourceRootInfo>, private val defaultRoot: VirtualFile?,
) : suspend (CoroutineScope) -> Pair<VirtualFile, String>? {
  override suspend fun invoke(scope: CoroutineScope): Pair<VirtualFile, String>? {
    val dialog = DirectorySelectionDialog(project, context, roots, defaultRoot)
    // showAndGet is true only when the dialog is confirmed; then the pair is the chosen root and
    // package, otherwise null tells the caller nothing was chosen.
    return if (dialog.showAndGet()) dialog.getSelectedSourceRoot() to dialog.getSelectedDirectory() else null
  }
}

/** Hands the class created (or null) on to [classCreated]. */
internal class CustomDirectorySpringComponentContainerCreateClassClosure2x1(private val classCreated: suspend (UClass?) -> Unit) :
  suspend (UClass?) -> Unit {
  override suspend fun invoke(uClass: UClass?) = classCreated(uClass)
}

/** Reports the class a template handler created to [classCreated], in the coroutine it is launched in. */
internal class DirectorySpringComponentContainerDoCreateClosure2x1x1x1(private val classCreated: suspend (UClass?) -> Unit,
                                                                      private val uClass: UClass) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) = classCreated(uClass)
}

/**
 * Lets the custom directory container use the same closure class under its own name.
 */
internal typealias CustomDirectorySpringComponentContainerDoCreateClosure2x1x1x1 = DirectorySpringComponentContainerDoCreateClosure2x1x1x1

/** The generator of the component's file that makes its class public when it is to be used from another package. */
internal class CustomDirectorySpringComponentContainerDoCreateResultGeneratorClosure2x1x1(
  template: String, private val needPublic: Boolean, project: Project,
) : SpringComponentGenerator(project, template) {
  override fun generate(name: String, dir: PsiDirectory): PsiElement {
    val created = super.generate(name, dir)
    // For a Java file its first class is made public; a result that is itself a PsiClass is
    // changed directly; any other result, or a file with no class, stays as generated.
    if (needPublic) ((created as? PsiJavaFile)?.classes?.firstOrNull() ?: created as? PsiClass)?.modifierList?.setModifierProperty(PsiModifier.PUBLIC, true)
    return created
  }
}

/** Logs the creation, then creates the class in the container's folder. */
internal class DirectorySpringComponentContainerCreateClassClosure2(
  private val context: Context, private val container: DirectorySpringComponentContainer, private val classCreated: suspend (UClass?) -> Unit,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The event is logged before doCreate, so it is recorded even when no class comes of it.
    container.logEvent(context)
    container.doCreate(context, context.beanClassName, classCreated)
  }
}

/** Creates the component in the file of the reference, after its class, by the template's live template. */
internal class InFileSpringComponentContainer(private val context: Context, private val psiFile: PsiFile) : SpringComponentContainer {
  override val presentation: TargetPresentation = TargetPresentation.builder(psiFile.name).icon(context.template.icon).presentation()

  /**
   * All reading and editing of the file runs in one write action; each early exit yields null,
   * which still reaches classCreated.
   */
  override suspend fun createClass(context: Context, classCreated: suspend (UClass?) -> Unit) {
    val created = writeAction {
      val parentClass = context.context?.getUastParentOfType<UClass>() ?: return@writeAction null
      // With a class ending at 120, templates are checked as if typed at 121, just past the class,
      // while the caret is set at 120.
      val offset = parentClass.endOffset
      val actionContext = TemplateActionContext.expanding(psiFile, offset + 1)
      val types = TemplateManagerImpl.getApplicableContextTypes(actionContext)
      // Live templates are tried in order; the first that resolves as group/name and is accepted
      // here is used, else nothing is inserted.
      val template = context.template.liveTemplates.firstNotNullOfOrNull { name -> findTemplate(name)?.takeIf { isAccepted(it, actionContext, types) } }
                     ?: return@writeAction null
      val editor = com.intellij.openapi.fileEditor.FileEditorManager.getInstance(context.project).openTextEditor(psiFile)
      editor.caretModel.moveToOffset(offset)
      // CLASS_NAME is preset to the bean class name, so the template's class gets the name the
      // reference asked for.
      TemplateManager.getInstance(context.project).startTemplate(editor, template, true, mapOf("CLASS_NAME" to context.beanClassName), null)
      SpringFeatureUsagesCollector.beanFromUnresolvedReferenceEvent(context.project, context.source, context.template.displayName, "file",
                                                                    psiFile.language.id)
      (PsiManager.getInstance(context.project).findFile(editor.virtualFile!!) as? PsiJavaFile)?.classes
        ?.firstOrNull { it.name == context.beanClassName }?.toUElementOfType<UClass>()
    }
    classCreated(created)
  }
}
