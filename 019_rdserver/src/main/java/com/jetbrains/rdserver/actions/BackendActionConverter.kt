package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.actions.DynamicActionsIdHolder
import com.jetbrains.rd.actions.toModel
import com.jetbrains.rd.ide.model.ActionRegistrationModel

/** Turns the backend's actions into the models a client registers, leaving out those the client must not delegate. */
class BackendActionConverter(private val session: ClientAppSession) {
  /** [place]: where the client shows the actions. */
  class Options(val place: String)

  fun createModel(action: AnAction, options: Options): ActionRegistrationModel? {
    /**
     * A registered id wins. Otherwise the session's DynamicActionsIdHolder gives the action an id,
     * which findAction can resolve later.
     */
    val id = BackendActionIdProvider.getId(action, session)
             ?: session.getService(DynamicActionsIdHolder::class.java).getOrCreateId(action)
    /**
     * One provider listing the id is enough to leave the action out, and the result is null.
     */
    if (BackendDelegatingActionIdsProvider.EP.extensionList.any { it.isBlackListed(id, session) }) return null
    return ActionRegistrationModel(id, action is ActionGroup, action.templatePresentation.toModel(action))
  }
}

object BackendActionIdProvider {
  /** The id the action is registered under, if any. */
  fun getId(action: AnAction, session: ClientAppSession): String? =
    (action as? CompositeIdWrapperGroup)?.id ?: ActionManager.getInstance().getId(action)
}

/** A group that stands for several actions under one id. */
class CompositeIdWrapperGroup(val id: String, val actions: List<AnAction>) : ActionGroup() {
  /**
   * The children are always the wrapped actions in their given order, whatever the event.
   */
  override fun getChildren(e: AnActionEvent?): Array<AnAction> = actions.toTypedArray()
}
