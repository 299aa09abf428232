package com.intellij.jpa.jpb.model.action

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.jpa.jpb.model.util.OrmUtil
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile

/**
 * An action on a project: hidden without one, or when [isVisibleByProjectDependency] says the project (or the event's
 * module) lacks what it needs, or the event's ORM framework is one it does not support; [customUpdate] and
 * [doActionPerformed] do the work.
 */
abstract class JpbProjectAction : AnAction() {
  override fun update(e: AnActionEvent) {
    val project = e.project
    val framework = OrmUtil.getOrmFrameworkByEvent(e)
    // A null framework does not hide the action; only a framework that is not supported does.
    if (project == null || !isVisibleByProjectDependency(project, e.getData(PlatformCoreDataKeys.MODULE)) ||
        framework != null && !isFrameworkSupported(project, framework)) {
      // customUpdate is then not called, so it always has a project.
      e.presentation.isEnabledAndVisible = false
      return
    }
    customUpdate(e, project)
  }

  open fun customUpdate(e: AnActionEvent, project: Project) {}

  open fun isVisibleByProjectDependency(project: Project, module: Module?): Boolean = true

  open fun isFrameworkSupported(project: Project, ormFramework: OrmFramework): Boolean = true

  override fun actionPerformed(e: AnActionEvent) {
    // Without a project nothing is done.
    doActionPerformed(e, e.project ?: return)
  }

  abstract fun doActionPerformed(e: AnActionEvent, project: Project)

  fun isActionInPlace(e: AnActionEvent, place: String): Boolean = e.place == place

  fun isActionInPlaces(e: AnActionEvent, vararg places: String): Boolean = e.place in places

  /** The folder chosen in the project view, else the selected folder or the folder of the selected file. */
  fun getSelectedDirectory(e: AnActionEvent?): PsiDirectory? {
    e ?: return null
    // When the view has several folders, the first one wins.
    e.getData(LangDataKeys.IDE_VIEW)?.getDirectories()?.firstOrNull()?.let { return it }
    // Any other element gives no folder.
    return when (val element = e.getData(CommonDataKeys.PSI_ELEMENT)) {
      is PsiDirectory -> element
      is PsiFile -> element.containingDirectory
      else -> null
    }
  }
}
