/*
 * Offers an editor action that inserts Spring component code by running a live template chosen for
 * the current file. Both update and actionPerformed call liveTemplates, which pairs each Spring
 * template descriptor that fits the file's source root with a live template name accepted at the
 * caret. actionPerformed either starts the template named in the data context, or lets the user
 * pick a descriptor and bean name through selectTemplate. In both cases the template runs inside a
 * write command with CLASS_NAME preset.
 */
package com.intellij.spring.model.actions.generate

import com.intellij.codeInsight.template.TemplateActionContext
import com.intellij.codeInsight.template.TemplateContextType
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.codeInsight.template.impl.TemplateSettings
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.psi.PsiFile
import com.intellij.spring.SpringBundle
import com.intellij.spring.SpringFeatureUsagesCollector
import com.intellij.spring.SpringFeatures
import com.intellij.spring.SpringLibraryUtil
import com.intellij.spring.model.actions.selectTemplate
import com.intellij.spring.model.highlighting.create.containers.findTemplate
import com.intellij.spring.model.highlighting.create.containers.isAccepted
import com.intellij.spring.templates.SpringFileTemplateDescriptor
import com.intellij.spring.templates.SpringTemplateProvider

class GenerateSpringComponentAction : AnAction() {

  /**
   * update runs on a background thread, so its template lookups stay off the UI thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    // The action starts hidden, so every early return below leaves it disabled and invisible.
    e.presentation.setEnabledAndVisible(false)

    if (!SpringFeatures.GenerateSpringComponentAction.isAvailable())
      return

    val project = e.getData(CommonDataKeys.PROJECT) ?: return
    // The action stays hidden while the project is in dumb mode (indexing).
    if (DumbService.isDumb(project))
      return

    val editor = e.getData(CommonDataKeys.EDITOR) ?: return
    val psiFile = e.getData(CommonDataKeys.PSI_FILE) ?: return

    val module = ModuleUtilCore.findModuleForPsiElement(psiFile) ?: return

    if (!SpringLibraryUtil.hasSpringLibrary(module)) return
    val availableLiveTemplates = liveTemplates(module, psiFile, editor)

    // The action is shown only when at least one live template is accepted at the caret, so it
    // never offers an empty choice.
    e.presentation.setEnabledAndVisible(availableLiveTemplates.isNotEmpty())
  }

  @OptIn(ExperimentalStdlibApi::class)
  override fun actionPerformed(e: AnActionEvent) {
    val dataContext = e.dataContext

    val project = CommonDataKeys.PROJECT.getData(dataContext) ?: return
    val editor = CommonDataKeys.EDITOR.getData(dataContext) ?: return
    val psiFile = CommonDataKeys.PSI_FILE.getData(dataContext) ?: return
    val module = ModuleUtilCore.findModuleForPsiElement(psiFile) ?: return

    val liveTemplates = liveTemplates(module, psiFile, editor)

    // When SPRING_TEMPLATE_KEY supplies a name, the selection popup is skipped. The name is
    // matched against descriptor display names, and with no match the action returns without
    // changes.
    dataContext.getData(SPRING_TEMPLATE_KEY)?.let { action ->
      val templateName = liveTemplates.filter { it.key.displayName == action }.values.firstOrNull()?: return

      findTemplate(templateName)
        ?.let { liveTemplate ->
          val builder = WriteCommandAction.writeCommandAction(project, psiFile)

          builder.withName(SpringBundle.message("progress.creating.component", templateName))
            .run {
              // CLASS_NAME is preset from SPRING_CLASS_NAME_KEY, and the map holds null for it
              // when that key is absent.
              TemplateManager.getInstance(project).startTemplate(editor, liveTemplate, true,
                                                                 buildMap {
                                                                   val clazzKey = dataContext.getData(SPRING_CLASS_NAME_KEY)
                                                                   put("CLASS_NAME", clazzKey)
                                                                 }, null)
            }
        }
      // This return stops the action from falling through to interactive selection once the preset
      // template was handled.
      return
    }

    selectTemplate(
      project,
      module,
      psiFile,
      templates = liveTemplates.keys
    ) { template: SpringFileTemplateDescriptor, beanName: String ->
      val key = liveTemplates[template] ?: return@selectTemplate
      findTemplate(key)
        ?.let {
          // Usage is recorded only when findTemplate resolved the name, and before the template
          // starts.
          SpringFeatureUsagesCollector.beanGeneratedEvent(project, template.displayName, key, psiFile.language.id)

          // The write command and the template start are posted to run later on the application's
          // event queue rather than inside the selection callback.
          ApplicationManager.getApplication().invokeLater {
            val builder = WriteCommandAction.writeCommandAction(project, psiFile)

            builder.withName(SpringBundle.message("progress.creating.component", key))
              .run {
                TemplateManager.getInstance(project).startTemplate(editor, it, true,
                                                                   buildMap {
                                                                     put("CLASS_NAME", beanName)
                                                                   }, null)
              }
          }
        }
    }

  }

  /**
   * Example: if a descriptor lists two names and only the second is accepted, the descriptor maps
   * to the second name. If both are accepted, toMap keeps the last pair.
   */
  private fun liveTemplates(module: Module,
                            psiFile: PsiFile,
                            editor: Editor): Map<SpringFileTemplateDescriptor, String> {

    // Context types are computed once for the caret position and reused for every candidate
    // template.
    val actionContext = TemplateActionContext.expanding(psiFile, editor)
    val applicableContextTypes = TemplateManagerImpl.getApplicableContextTypes(actionContext)
    val index = ProjectRootManager.getInstance(psiFile.project).fileIndex

    // A file with no containing directory yields an empty map, which hides the action.
    val containingDirectory = psiFile.containingDirectory ?: return mapOf()

    // A descriptor is kept only when the file's directory is under a source root of one of its
    // source-set types.
    return SpringTemplateProvider.getTemplates(module)
      .filter { index.isUnderSourceRootOfType(containingDirectory.virtualFile, it.sourceSets) }
      .flatMap { springTemplate ->
        springTemplate.liveTemplates
          .mapNotNull { name ->
             if (findTemplate(name)?.let { isAccepted(it, actionContext, applicableContextTypes) } == true)
               name
             else
               null
          }
          .map { springTemplate to it }
      }.toMap()
  }

}
