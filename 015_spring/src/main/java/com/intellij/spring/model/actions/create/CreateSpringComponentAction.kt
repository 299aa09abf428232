/*
 * Lets the user create a Spring component class from a template, either as a new-file action on a
 * directory or as an editor intention on a name at the caret inside a component class. The
 * intention path wraps its editor context in a data context and runs the ordinary action. Both
 * paths then meet in buildDialog, which offers the module's Spring templates whose extension
 * matches ext, and in doCreate, which either generates the class directly or hands it to a
 * template's handler. When started from a reference, that reference's text seeds the dialog, and
 * postProcess rewrites the reference if the user picked another name.
 */
package com.intellij.spring.model.actions.create

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.ide.actions.CreateFileFromTemplateDialog
import com.intellij.ide.actions.JavaCreateTemplateInPackageAction
import com.intellij.ide.actions.TestDialogBuilder
import com.intellij.ide.actions.newclass.CreateWithTemplatesDialogPanel
import com.intellij.lang.Language
import com.intellij.lang.java.JavaLanguage
import com.intellij.microservices.jvm.inject.getElementAtCaret
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.util.Iconable
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset
import com.intellij.psi.util.PsiUtil
import com.intellij.spring.SpringApiIcons
import com.intellij.spring.SpringBundle
import com.intellij.spring.SpringFeatureUsagesCollector
import com.intellij.spring.SpringFeatures
import com.intellij.spring.SpringLibraryUtil
import com.intellij.spring.model.actions.CompletablePopupBuilderImpl
import com.intellij.spring.model.actions.generate.SpringComponentGenerator
import com.intellij.spring.model.utils.SpringCommonUtils
import com.intellij.spring.templates.MatcherContext
import com.intellij.spring.templates.SpringFileTemplateDescriptor
import com.intellij.spring.templates.SpringTemplateProvider
import com.intellij.spring.templates.TemplateHandlerContext
import com.intellij.util.PsiNavigateUtil
import com.intellij.util.ThrowableRunnable
import org.jetbrains.annotations.Nls
import org.jetbrains.jps.model.java.JavaModuleSourceRootTypes
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UFile
import org.jetbrains.uast.UastUtils
import org.jetbrains.uast.getContainingUFile
import org.jetbrains.uast.toUElement
import java.util.function.Supplier
import javax.swing.Icon

/**
 * Each instance serves one source language through ext, compared against guessed file types such
 * as "kt" or "java". The optional ref is the reference whose text becomes the proposed class name.
 */
abstract class CreateSpringComponentAction(
  text: Supplier<@Nls(capitalization = Nls.Capitalization.Sentence) String>,
  description: Supplier<@Nls(capitalization = Nls.Capitalization.Sentence) String>,
  icon: Supplier<Icon>,
  val ref: PsiReference? = null,
  val ext: String) : JavaCreateTemplateInPackageAction<UClass>(text, description, icon, JavaModuleSourceRootTypes.SOURCES), IntentionAction, Iconable {
  /**
   * Read once from the reference text and null without a reference; a null value means there is no
   * default dialog text and no rename step in postProcess.
   */
  private var className: String? = ref?.element?.text

  /**
   * Checks run from cheapest to most involved. The caret text must start with a letter, so a caret
   * on a number or a quote offers nothing. The file must have extension ext, so a Kotlin instance
   * stays silent in Java files and the reverse.
   */
  override fun isAvailable(project: Project, editor: Editor?, psiFile: PsiFile?): Boolean {
    if (!SpringFeatures.GenerateSpringComponentAction.isAvailable()) return false
    if (editor == null) {
      return false
    }

    val refElement = getElementAtCaret(editor) ?: return false
    val module = ModuleUtilCore.findModuleForPsiElement(refElement)
    if (!SpringCommonUtils.isSpringConfigured(module)) return false
    if (refElement.text.firstOrNull()?.isLetter() != true) return false

    // The lookup is strict, so the element itself never counts as the enclosing class. That class
    // must be an annotated Spring component for the fix to appear.
    val parentOfType = refElement.toUElement()
                         ?.let { UastUtils.getParentOfType(it, UClass::class.java, true) }
                       ?: return false
    if ((parentOfType.getContainingUFile()?.javaPsi as? PsiFile)?.getVirtualFile()?.extension != ext) return false

    return SpringCommonUtils.isAnnotatedComponent(parentOfType.javaPsi)
  }

  /**
   * Builds a popup-kind event with a placeholder place and feeds it to the regular action, so the
   * intention reuses the whole dialog-and-create flow.
   */
  override fun invoke(project: Project, editor: Editor?, psiFile: PsiFile?) {
    val actionEvent = AnActionEvent.createEvent(createDataContext(project, editor, psiFile), null, "unknown", ActionUiKind.POPUP, null)
    actionPerformed(actionEvent)
  }

  /**
   * Only the three keys the intention knows are supplied, and a null editor or file is stored as
   * given.
   */
  fun createDataContext(project: Project, editor: Editor?, file: PsiFile?): DataContext {
    return SimpleDataContext.builder()
      .add(CommonDataKeys.PROJECT, project)
      .add(CommonDataKeys.EDITOR, editor)
      .add(CommonDataKeys.PSI_FILE, file)
      .build()
  }

  /**
   * Text and family name share one message built from className, which is null when there is no
   * reference.
   */
  override fun getText(): String {
    return SpringBundle.message("create.component.fix.text", className)
  }

  /**
   * The action opens a dialog first, and that must not run inside a write action.
   */
  override fun startInWriteAction(): Boolean {
    return false
  }

  override fun toString(): String {
    return text
  }

  override fun getFamilyName(): String {
    return SpringBundle.message("create.component.fix.text", className)
  }

  override fun getIcon(flags: Int): Icon? {
    return SpringApiIcons.SpringBean
  }

  /**
   * Availability checks look up modules and libraries, so they run on a background thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  /**
   * Without a module there are no templates, so nothing is created. Otherwise the descriptor that
   * owns templateName decides the path: with no handler, the generator builds the element
   * directly; with a handler, creation goes through a callback.
   */
  protected override fun doCreate(dir: PsiDirectory, className: String, templateName: String): UClass? {
    val module = ModuleUtilCore.findModuleForPsiElement(dir) ?: return null

    val springTemplates = SpringTemplateProvider.getTemplates(module)
    val springFileTemplateDescriptor = springTemplates.firstOrNull { it.fileTemplates.contains(templateName) }

    val templateHandler = springFileTemplateDescriptor?.templateHandler

    val project = module.getProject()

    when (templateHandler) {
      null -> {
        // The language only labels the usage event, and any other file type records a null id.
        val language = when (guessFileType(project, dir)) {
          "kt" -> Language.findLanguageByID("kotlin")
          "java" -> JavaLanguage.INSTANCE
          else -> null
        }
        val generator = SpringComponentGenerator(dir.getProject(), templateName)
        val uElement = generator.generate(className, dir).toUElement()
        SpringFeatureUsagesCollector.beanCreatedEvent(dir.getProject(), springFileTemplateDescriptor?.displayName, templateName,
                                                      language?.id)

        // The generator may return a whole file, in which case its first class is taken, or a
        // class itself; anything else yields null.
        return when (uElement) {
          is UFile -> uElement.classes.firstOrNull()
          is UClass -> uElement
          else -> null
        }
      }
      else -> {
        val language = when (guessFileType(project, dir)) {
          "kt" -> Language.findLanguageByID("kotlin")
          "java" -> JavaLanguage.INSTANCE
          else -> null
        }
        // The handler reports its class later through this callback, which logs the event and, for
        // a non-null class, post-processes it and moves the caret to its closing brace or its
        // source element.
        templateHandler.handle(TemplateHandlerContext(dir, className, templateName, language)) { newClass: UClass? ->
          SpringFeatureUsagesCollector.beanCreatedEvent(dir.getProject(), springFileTemplateDescriptor?.displayName, templateName,
                                                        language?.id)
          if (newClass != null) {
            postProcess(newClass, templateName, mapOf())

            PsiNavigateUtil.navigate(newClass.javaPsi.rBrace ?: newClass.sourcePsi)
          }
        }
        // The class arrives through the callback, so there is no result to hand back here.
        return null
      }
    }
  }

  /**
   * If the chosen name differs from the reference text, the reference's range is replaced inside
   * one named write command. For example, a reference Foo becomes FooService when the user typed
   * FooService. The reference's file is opened in an editor to reach its document. Navigation to
   * the new class follows, then the base processing.
   */
  override fun postProcess(createdElement: UClass, templateName: String, customProperties: Map<String, String>?) {
    if (className != null) {
      val createdClassName = createdElement.javaPsi.name
      val project = createdElement.javaPsi.project
      if (ref != null && className != createdClassName) {
        WriteCommandAction.writeCommandAction(createdElement.sourcePsi!!.containingFile)
          .withName(SpringBundle.message("create.component.rename.reference"))
          .run(ThrowableRunnable {
            val psiElement = ref.element
            val editor = FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, psiElement.containingFile.virtualFile), true)
            if (editor != null) {
              editor.document?.replaceString(psiElement.startOffset, psiElement.endOffset, createdClassName!!)
            }
          })
      }
    }

    getNavigationElement(createdElement)?.let {
      PsiNavigateUtil.navigate(it)
    }

    super.postProcess(createdElement, templateName, customProperties)
  }

  /**
   * For a record, the target is the last child of the record header. Otherwise it is the closing
   * brace, falling back to the source element's navigation element when the Java view has no
   * brace.
   */
  override fun getNavigationElement(createdElement: UClass): PsiElement? {
    val psiClass = createdElement.javaPsi
    if (psiClass.isRecord) {
      psiClass.recordHeader?.let { return it.lastChild }
    }

    return psiClass.rBrace ?: createdElement.sourcePsi?.navigationElement
  }

  /**
   * Returns false in dumb mode, where template lookups are not possible. Only the first directory
   * of the view is checked: its module must have a Spring library, and its guessed file type must
   * equal ext.
   */
  override fun isAvailable(dataContext: DataContext): Boolean {
    if (!super.isAvailable(dataContext)) {
      return false
    }

    val project = CommonDataKeys.PROJECT.getData(dataContext) ?: return false
    if (DumbService.isDumb(project)) return false

    val view = LangDataKeys.IDE_VIEW.getData(dataContext)?.takeIf { it.directories.isNotEmpty() } ?: return false
    val directory = view.directories[0]
    val module = ModuleUtilCore.findModuleForPsiElement(directory) ?: return false
    return SpringLibraryUtil.hasSpringLibrary(module) && guessFileType(project, directory) == ext
  }

  /**
   * In unit tests, answers placed in the data context drive a scripted builder. Otherwise a
   * completable popup is used.
   */
  protected override fun createDialogBuilder(project: Project, dataContext: DataContext): CreateFileFromTemplateDialog.Builder {
    if (ApplicationManager.getApplication().isUnitTestMode) {
      val answers = dataContext.getData(TestDialogBuilder.TestAnswers.KEY)
      if (answers != null) {
        return TestDialogBuilder(answers)
      }
    }
    return CompletablePopupBuilderImpl(project)
  }

  protected override fun buildDialog(project: Project, directory: PsiDirectory, builder: CreateFileFromTemplateDialog.Builder) {
    builder.setTitle(templatePresentation.text)
    val module = ModuleUtilCore.findModuleForPsiElement(directory) ?: return

    val fileIndex = ProjectRootManager.getInstance(project).fileIndex
    // The filter's second branch stands alone. Templates that can be created from a reference are
    // always listed, while other templates are listed only without a reference and under one of
    // their source-set root types.
    val templateDescriptors = SpringTemplateProvider.getTemplates(module).filter {
      (fileIndex.isUnderSourceRootOfType(directory.virtualFile, it.sourceSets) && ref == null) ||
      it.canCreateFromReference
    }
    for (descriptor in templateDescriptors) {
      // A template is kept when the part after its last dot equals ext ignoring case. For example,
      // Service.kt matches ext kt; a name without a dot is compared whole.
      val templates = descriptor.fileTemplates.filter { ext.equals(it.substringAfterLast("."), true) }
      for (templateFile in templates) {
        builder.addKind(descriptor.displayName, descriptor.icon, templateFile)
      }
    }

    className?.let {
      builder.setDefaultText(it)
    }

    val context = MatcherContext(project, module, directory)
    // Maps the chosen entry back to its descriptor by template name and asks that descriptor's
    // matcher whether the typed name fits. An entry with no owning descriptor is never selected.
    builder.setKindSelector { newElementName: String, presentation: CreateWithTemplatesDialogPanel.TemplatePresentation ->
      val descriptor = templateDescriptors.firstOrNull { templateDescriptor: SpringFileTemplateDescriptor -> templateDescriptor.fileTemplates.contains(presentation.templateName()) } ?: return@setKindSelector false
      descriptor.templateMatcher.isMatched(context, newElementName)
    }
    // Predictions only apply to the popup builder; the scripted test builder does not get them.
    if (builder is CompletablePopupBuilderImpl) {
      builder.setPredictionProvider(CreateSpringComponentActionBuildDialogClosure3(templateDescriptors, context))
    }

    val level = PsiUtil.getLanguageLevel(directory)
    // The validator receives the directory's language level, so name checks follow that level.
    builder.setValidator(CreateSpringComponentActionBuildDialogClosure4(project, level, directory, this))
  }

  /**
   * The progress title uses the package-qualified name, and a directory with no package gives just
   * the new name.
   */
  override fun getActionName(directory: PsiDirectory, newName: String, templateName: String?): String? {
    val psiPackage = JavaDirectoryService.getInstance().getPackage(directory)
    return SpringBundle.message("progress.creating.component", StringUtil.getQualifiedName(psiPackage?.qualifiedName ?: "", newName))
  }
}
