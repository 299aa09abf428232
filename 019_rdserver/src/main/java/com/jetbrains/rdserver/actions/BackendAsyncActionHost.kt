/*
 * Binds the five calls of the client's async actions model to methods of this host. The update,
 * expand, children and rearrange calls build an update session for the requested action and place.
 * getComponent builds the action's custom component on the EDT and converts it to a UI model.
 * Actions are looked up in the action manager first and then among the session's dynamic ids. A
 * missing action, or one of the wrong kind, ends the call with IllegalStateException. The data
 * context is rebuilt from the request's timestamps on every call.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshotImpl
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSession
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.actions.DynamicActionsIdHolder
import com.jetbrains.rd.actions.toModel
import com.jetbrains.rd.ide.model.ActionComponentRequest
import com.jetbrains.rd.ide.model.ActionTimestampSetModel
import com.jetbrains.rd.ide.model.AsyncActionGroupExpandResponse
import com.jetbrains.rd.ide.model.AsyncActionRearrangeRequest
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest
import com.jetbrains.rd.ide.model.AsyncActionsModel
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.PresentationModel
import com.jetbrains.rd.ide.model.ProjectViewSelectionModel
import com.jetbrains.rd.ide.model.asyncActionsModel
import com.jetbrains.rd.platform.rdProjectId
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/** Serves a client's requests to update, expand and show the backend's actions (a per-client service). */
class BackendAsyncActionHost(private val session: ClientAppSession) : LifetimedService() {
  private val converter = BackendActionConverter(session)

  init {
    bindWithModel(session.protocol.asyncActionsModel)
  }

  private fun bindWithModel(model: AsyncActionsModel) {
    model.getChildren.setSuspend { _, request -> coroutineScope(BackendAsyncActionHostBindWithModelClosure1x1(this, request)) }
    model.updateAction.setSuspend { _, request -> coroutineScope(BackendAsyncActionHostBindWithModelClosure2x1(this, request)) }
    model.expandGroup.setSuspend { _, request -> coroutineScope(BackendAsyncActionHostBindWithModelClosure3x1(this, request)) }
    model.rearrangeActions.setSuspend { _, request -> coroutineScope(BackendAsyncActionHostBindWithModelClosure4x1(this, request)) }
    model.getComponent.setSuspend(BackendAsyncActionHostBindWithModelClosure5(this))
  }

  /**
   * Expands the requested group and picks the children entry with that same id, which gives the
   * group's direct children. When no such entry exists, the result is an empty list.
   */
  suspend fun getChildren(request: AsyncActionUpdateRequest): List<ActionRegistrationModel> =
    expandGroup(request).children.firstOrNull { it.id == request.actionId }?.children.orEmpty()

  suspend fun updateAction(request: AsyncActionUpdateRequest): PresentationModel {
    val action = findAction(request.actionId)
    // Computes only this action's presentation; no group is expanded.
    return createUpdateSession(request.actionId, request.place, request.timestamps).presentation(action).toModel(action)
  }

  suspend fun expandGroup(request: AsyncActionUpdateRequest): AsyncActionGroupExpandResponse =
    expand(request.actionId, request.place, request.timestamps)

  /**
   * A rearrange request names a group id instead of an action id, but it is otherwise answered as
   * an expansion.
   */
  suspend fun rearrangeActions(request: AsyncActionRearrangeRequest): AsyncActionGroupExpandResponse =
    expand(request.groupId, request.place, request.timestamps)

  suspend fun getComponent(lifetime: Lifetime, request: ActionComponentRequest): BeControl {
    val action = findAction(request.actionId) as? CustomComponentAction
                 ?: throw IllegalStateException("Action ${request.actionId} has no component")
    // The component is created on the EDT, where UI components are expected to be built.
    return withContext(Dispatchers.EDT) {
      action.createCustomComponent((action as AnAction).templatePresentation, request.place).toBeModel(TrackOptions(session, true), lifetime)
    }
  }

  private suspend fun expand(groupId: String, place: String, timestamps: ActionTimestampSetModel?): AsyncActionGroupExpandResponse {
    val group = findAction(groupId) as? ActionGroup ?: throw IllegalStateException("Action $groupId is not a group")
    val updateSession = createUpdateSession(groupId, place, timestamps)
    // expand fills the session's caches, which dumpUpdateSessionCaches then reads into
    // presentations, children and inline actions, so it has to run first.
    updateSession.expand(group)
    val (presentations, children, inlineActions) =
      dumpUpdateSessionCaches(updateSession, session, converter, BackendActionConverter.Options(place), group)
    return AsyncActionGroupExpandResponse(presentations, children, inlineActions)
  }

  private fun findAction(id: String): AnAction =
    ActionManager.getInstance().getAction(id)
    ?: session.getService(DynamicActionsIdHolder::class.java).getAction(id)
    ?: throw IllegalStateException("No action $id")

  /**
   * An update session whose data context holds what the request's timestamps rebuild (a validator may upgrade a set
   * against the one its data gives now), the client's project session and project-view selection that the request
   * carries under their keys' names (the project by its id), and what the backend's data providers fill from these.
   */
  private fun createUpdateSession(actionId: String, place: String, timestamps: ActionTimestampSetModel?): SuspendingUpdateSession {
    // Each timestamp provider makes two sets: requestSet from the client's models, and actualSet
    // from the data that requestSet itself rebuilds. The first validator that returns a result
    // replaces requestSet with its upgraded set. If no validator returns a result, requestSet is
    // kept, and with no timestamps at all the list is empty.
    val sets = timestamps?.let { model ->
      BackendActionTimestampProvider.EP.extensionList.map { provider ->
        val requestSet = provider.createSet(model)
        val actualSet = provider.createSet(DataContext { requestSet.getData(it) })
        BackendActionTimestampValidator.EP.extensionList
          .firstNotNullOfOrNull { it.validate(session, actionId, requestSet, actualSet) }?.upgradedSet ?: requestSet
      }
    }.orEmpty()
    val models = timestamps?.timestamps.orEmpty()
    // The project session is the one whose project's rd id equals the model stored under the key's
    // name. With no match, or no timestamps, it is null.
    val projectSession = session.projectSessions.firstOrNull { it.project.rdProjectId == models[BackendDataKeys.PROJECT_SESSION.name] }
    val selection = (models[BackendDataKeys.PROJECT_VIEW_SELECTION.name] as? ProjectViewSelectionModel)?.let { BackendProjectViewSelection(it.paneId, it.nodeIds) }
    // The two backend keys are answered from the request. Any other data id goes to the sets in
    // provider order, and the first non-null value wins.
    val request = DataContext { dataId ->
      when (dataId) {
        BackendDataKeys.PROJECT_SESSION.name -> projectSession
        BackendDataKeys.PROJECT_VIEW_SELECTION.name -> selection
        else -> sets.firstNotNullOfOrNull { it.getData(dataId) }
      }
    }
    // Every data provider writes into one shared sink from a snapshot of request. The final
    // context checks the sink before request, so values written by providers win over the
    // request's own.
    val sink = DataSink().also { sink -> BackendActionDataProvider.EP.extensionList.forEach { it.dataSnapshot(sink, DataSnapshotImpl(request)) } }
    return SuspendingUpdateSession.create(DataContext { dataId -> sink.getData(dataId) ?: request.getData(dataId) }, place)
  }
}
