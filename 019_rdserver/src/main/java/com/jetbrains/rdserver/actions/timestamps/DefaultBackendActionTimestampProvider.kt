/*
 * Builds ActionTimestampSets in two ways: from a backend DataContext, or from the
 * ActionTimestampSetModel a client sends. The validator compares a request's set with the one
 * computed now. Each set holds at most one suggestion timestamp and one status-bar timestamp, and
 * each one is present only when its source data exists.
 */
package com.jetbrains.rdserver.actions.timestamps

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.codeWithMe.model.SuggestionTimestampModel
import com.jetbrains.rd.ide.model.ActionTimestampSetModel
import com.jetbrains.rd.ide.model.StatusBarTimestampModel
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingDataKeys
import com.jetbrains.rdserver.actions.ActionTimestampSet
import com.jetbrains.rdserver.actions.BackendActionTimestampProvider
import com.jetbrains.rdserver.actions.BackendActionTimestampValidator
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.actions.TimestampUpgradeResult
import com.jetbrains.rdserver.fileEditors.BackendFileEditorHost

/** Makes the status-bar and port-suggestion timestamps of an action, from the backend's data or a client's models. */
class DefaultBackendActionTimestampProvider : BackendActionTimestampProvider {
  /**
   * A suggestion timestamp is added only if the context carries a port-forwarding suggestion, and
   * a status-bar timestamp only if it carries a project session. A file editor is turned into the
   * id the client knows, and BackendFileEditorHost assigns a new id the first time it sees an
   * editor.
   */
  override fun createSet(dataContext: DataContext): ActionTimestampSet = ActionTimestampSet(listOfNotNull(
    dataContext.getData(PortForwardingDataKeys.SUGGESTION)?.let { SuggestionTimestamp(it.id) },
    dataContext.getData(BackendDataKeys.PROJECT_SESSION)?.let { session ->
      StatusBarTimestamp(session, dataContext.getData(PlatformDataKeys.FILE_EDITOR)?.let { BackendFileEditorHost.getInstance(session).getId(it) })
    },
  ))

  /**
   * Each entry is looked up by its timestamp's NAME and kept only if it has the expected model
   * type. A status-bar model is dropped when the current client has no project session, because
   * StatusBarTimestamp needs one.
   */
  override fun createSet(setModel: ActionTimestampSetModel): ActionTimestampSet = ActionTimestampSet(listOfNotNull(
    (setModel.timestamps[SuggestionTimestamp.NAME.name] as? SuggestionTimestampModel)?.let { SuggestionTimestamp(it.suggestionId) },
    (setModel.timestamps[StatusBarTimestamp.NAME.name] as? StatusBarTimestampModel)?.let { model ->
      currentProjectSession()?.let { StatusBarTimestamp(it, model.fileEditorId) }
    },
  ))

  /** The first project of the client whose request runs. */
  private fun currentProjectSession(): ClientProjectSession? =
    ClientSessionsManager.getAppSession(ClientId.current)?.projectSessions?.firstOrNull()
}

/** Upgrades a request whose timestamps name data that is gone now: the actual set, without them, is used instead. */
class DefaultBackendActionTimestampValidator : BackendActionTimestampValidator {
  /**
   * Upgrades when any request timestamp is missing from the actual set or its model differs. For
   * example, a request with a suggestion timestamp, when the context now has no suggestion, gets a
   * null lookup, so the actual set is returned. An empty request set never upgrades.
   */
  override fun validate(session: ClientAppSession, actionId: String, requestSet: ActionTimestampSet, actualSet: ActionTimestampSet): TimestampUpgradeResult? =
    if (requestSet.timestamps.any { actualSet[it.name]?.model != it.model }) TimestampUpgradeResult(actualSet) else null
}
