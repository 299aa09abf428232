/*
 * Base of the Flyway actions: the project action's update delegates to flywayActionUpdate, which
 * does nothing unless it is overridden, and updates run on a background thread.
 */
package com.intellij.flyway.action

import com.intellij.jpa.jpb.model.action.JpbProjectAction
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

/** An action on Flyway migrations: its update is [flywayActionUpdate]. */
abstract class FlywayAction : JpbProjectAction() {
  override fun customUpdate(e: AnActionEvent, project: Project) {
    flywayActionUpdate(e, project)
  }

  open fun flywayActionUpdate(e: AnActionEvent, project: Project) {}

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
