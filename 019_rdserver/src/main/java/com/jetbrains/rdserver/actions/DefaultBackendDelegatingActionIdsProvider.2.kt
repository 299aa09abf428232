package com.jetbrains.rdserver.actions

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.actions.AccessRequirements
import com.jetbrains.rd.ide.model.ActionCallStrategyKind
import com.jetbrains.rdserver.debugger.BackendDebuggerHost
import org.intellij.lang.annotations.Language

class DefaultBackendDelegatingActionIdsProvider : BackendDelegatingActionIdsProvider {

  /**
   * Editor actions with immediate results are left out of this set; they are reached only through
   * their access requirements and the FrontendFirst default below.
   */
  override fun getActionIds(session: ClientAppSession): Set<String> =
    ACTION_IDS.keys +
    getConditionallyWhiteListedIds(session).keys +
    ACTION_TO_STRATEGY.filter { when(it.value) {
        ActionCallStrategyKind.Backend -> true
        ActionCallStrategyKind.BackendWhenAvailableByHint -> true
        else -> false } }
      .keys

  /**
   * First match wins, so an id in ACTION_IDS keeps those requirements even if it is also listed
   * for the debugger or editor.
   */
  override fun getAccessRequirements(actionId: String, session: ClientAppSession): AccessRequirements? =
    ACTION_IDS[actionId]
    ?: getConditionallyWhiteListedIds(session)[actionId]
    ?: EDITOR_ACTION_WITH_IMMEDIATE_RESULT_IDS[actionId]

  /**
   * An explicit strategy overrides the FrontendFirst default for editor actions; any other
   * unlisted id gets null.
   */
  override fun getCallStrategy(actionId: String, session: ClientAppSession): ActionCallStrategyKind? =
    ACTION_TO_STRATEGY[actionId]
    ?: if (EDITOR_ACTION_WITH_IMMEDIATE_RESULT_IDS.containsKey(actionId)) ActionCallStrategyKind.FrontendFirst else null

  // Debugger actions are delegated only when the session uses the Lux debugger
  private fun getConditionallyWhiteListedIds(session: ClientAppSession): Map<String, AccessRequirements> =
    if (BackendDebuggerHost.useLuxDebugger(session))
      DEBUGGER_WHITE_LISTED_IDS
    else
      emptyMap()

  companion object {
    private val ACTION_TO_STRATEGY: Map<String, ActionCallStrategyKind> = mapOf()

    @Language("devkit-action-id")
    private val ACTION_IDS: Map<String, AccessRequirements> = mapOf()

    @Language("devkit-action-id")
    private val EDITOR_ACTION_WITH_IMMEDIATE_RESULT_IDS: Map<String, AccessRequirements.Listed> = mapOf()

    @Language("devkit-action-id")
    private val DEBUGGER_WHITE_LISTED_IDS: Map<String, AccessRequirements.Listed> = mapOf()
  }
}
