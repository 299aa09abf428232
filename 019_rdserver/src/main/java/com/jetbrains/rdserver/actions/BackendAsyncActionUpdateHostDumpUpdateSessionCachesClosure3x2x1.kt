/*
 * Finds the action for a child id of an expanded group in childrenMap and returns that id together
 * with the action's presentation from the update session, as a model.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSession
import com.jetbrains.rd.actions.toModel
import com.jetbrains.rd.ide.model.ActionIdAndPresentationModel
import com.jetbrains.rd.ide.model.GroupIdAndChildrenModel
import kotlinx.coroutines.CoroutineScope

internal class BackendAsyncActionUpdateHostDumpUpdateSessionCachesClosure3x2x1(
  private val childrenMap: Map<String, AnAction>,
  private val group: GroupIdAndChildrenModel,
  private val updateSession: SuspendingUpdateSession,
) : suspend (CoroutineScope) -> ActionIdAndPresentationModel {
  override suspend fun invoke(scope: CoroutineScope): ActionIdAndPresentationModel {
    // getValue throws when childrenMap has no entry for group.id, so the map has to hold every id
    // this closure is given.
    val action = childrenMap.getValue(group.id)
    return ActionIdAndPresentationModel(group.id, updateSession.presentation(action).toModel(action))
  }
}
