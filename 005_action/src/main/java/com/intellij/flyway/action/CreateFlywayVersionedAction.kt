/*
 * Creates an empty Flyway versioned migration file and decides in which UI places the Flyway
 * actions appear. doActionPerformed opens a creation dialog seeded with a generated changelog path
 * and the selected directory. On OK, FlywayCreator writes the file and the editor navigates to it.
 * flywayActionUpdate hides the action first, then walks through action places in order, and the
 * first matching case sets visibility and returns. CreateDiffFlywayAction reuses this update
 * logic.
 */
package com.intellij.flyway.action

import com.intellij.flyway.FlywayCreator
import com.intellij.flyway.FlywayHelper
import com.intellij.jpa.jpb.model.action.StructureKeys
import com.intellij.jpa.jpb.model.action.creation.EventDataProviderEP
import com.intellij.jpa.jpb.model.action.getActionEntityClasses
import com.intellij.jpa.jpb.model.action.isEntitiesSelectedInTree
import com.intellij.jpa.jpb.model.action.isUnderSourceRootOfType
import com.intellij.jpa.jpb.model.util.EntityUtil
import com.intellij.liquibase.common.orm.LiquibaseOrmFramework
import com.intellij.liquibase.common.orm.OrmDiffModelProvider
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.project.Project
import com.intellij.util.PsiNavigateUtil
import org.jetbrains.jps.model.java.JavaResourceRootType

open class CreateFlywayVersionedAction : FlywayAction() {
  companion object {
    const val ID = "CreateFlywayVersioned"
  }

  override fun doActionPerformed(e: AnActionEvent, project: Project) {
    val dialog = FlywayVersionedCreationDialog(project, FlywayHelper.getInstance(project).generateChangelogDirPath(e), getSelectedDirectory(e))
    // Cancelling the dialog ends the action without creating anything.
    if (!dialog.showAndGet()) return

    // Relies on the dialog holding a directory after OK. When creation returns null, no navigation
    // happens.
    val changeLogFile = FlywayCreator.getInstance(project).createMigrationFile(dialog.directory!!, dialog.fileNameWithoutExt)
    if (changeLogFile != null) {
      PsiNavigateUtil.navigate(changeLogFile)
    }
  }

  override fun flywayActionUpdate(e: AnActionEvent, project: Project) {
    val presentation = e.presentation
    // Hidden by default, so any path that returns without setting visibility leaves the action
    // hidden.
    presentation.isEnabledAndVisible = false
    // In the database view popup, visibility depends only on the non-default aggregator finding a
    // data store; Flyway support is not checked there.
    if (isActionInPlace(e, "DatabaseViewPopup")) {
      e.presentation.isEnabledAndVisible = EventDataProviderEP.AGGREGATOR_NOT_DEFAULT.getRdbmsDataStore(e) != null
      return
    }
    // Global action places and the editor toolbar skip every check below and end up visible.
    if (!EventDataProviderEP.AGGREGATOR.isGlobalActionPlace(e) && !isActionInPlaces(e, "EditorToolbar")) {
      if (!FlywayHelper.isFlywaySupported(project)) {
        presentation.isEnabledAndVisible = false
        return
      }
      // Navigation icons need at least one entity class that is neither embeddable nor a mapped
      // superclass, so an empty list hides the action.
      if (isActionInPlaces(e, "ICON_NAVIGATION_SECONDARY_BUTTON", "ICON_NAVIGATION")) {
        val entityClasses = getActionEntityClasses(e, OrmDiffModelProvider.getSupportedFrameworks(project), true)
        e.presentation.isEnabledAndVisible =
          entityClasses.any { !EntityUtil.isEmbeddable(it) && !EntityUtil.isMappedSuperclass(it) }
        return
      }
      if (isActionInPlaces(e, "GoToAction", "EditorToolbar", "IntentionMenu", "ToolwindowTitle")) {
        val entityClasses = getActionEntityClasses(e, OrmDiffModelProvider.getSupportedFrameworks(project))
        // Unlike the icon case, an empty entity list keeps the action visible here.
        e.presentation.isEnabledAndVisible =
          entityClasses.isEmpty() || entityClasses.any { !EntityUtil.isEmbeddable(it) && !EntityUtil.isMappedSuperclass(it) }
        return
      }
      if (isEntitiesSelectedInTree(e)) {
        e.presentation.isEnabledAndVisible = true
        return
      }
      // With an ORM framework in context, the action shows for a Liquibase framework or for any
      // framework that has a diff model provider.
      val ormFramework = e.getData(StructureKeys.ORM_FRAMEWORK)
      if (ormFramework != null) {
        e.presentation.isEnabledAndVisible =
          ormFramework is LiquibaseOrmFramework || OrmDiffModelProvider.findForFramework(ormFramework) != null
        return
      }
      // In a project view, the action shows only under a resource or test resource root of a
      // Flyway-supporting project.
      val ideView = LangDataKeys.IDE_VIEW.getData(e.dataContext)
      if (ideView != null) {
        presentation.isEnabledAndVisible =
          isUnderSourceRootOfType(e, JavaResourceRootType.RESOURCE, JavaResourceRootType.TEST_RESOURCE) &&
          FlywayHelper.isFlywaySupported(project)
        return
      }
      // No known context matched, so the action stays hidden.
      return
    }
    presentation.isEnabledAndVisible = true
  }

  /**
   * Update runs on a background thread, so the checks above must not need the event dispatch
   * thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
