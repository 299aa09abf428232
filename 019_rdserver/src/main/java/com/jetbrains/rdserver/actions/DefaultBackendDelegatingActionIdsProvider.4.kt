package com.jetbrains.rdserver.actions

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.actionSystem.Shortcut
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.actions.isSingleFirstLetter
import com.jetbrains.rd.actions.isUpperLetter
import com.jetbrains.rd.ide.model.ActionCallStrategyKind

class DefaultBackendDelegatingActionIdsProvider : BackendDelegatingActionIdsProvider {
  /**
   * Upper-letter and single-first-letter shortcuts are blocked for every action; only other
   * shortcuts consult the reserved-shortcut map, and unlisted ones are allowed.
   */
  override fun isBlackListed(actionId: String, shortcut: Shortcut, session: ClientAppSession): Boolean {
    val isUpperLetter = shortcut.isUpperLetter
    return when {
      isUpperLetter -> true
      shortcut.isSingleFirstLetter -> true
      // a reserved shortcut is blocked for every action except the one it is reserved for
      else -> BLACK_LISTED_SHORTCUTS[shortcut]?.let { actionId != it } ?: false
    }
  }

  override fun isWhiteListed(actionId: String, session: ClientAppSession): Boolean {
    return when {
      actionId in ACTION_IDS.keys -> true
      actionId in getConditionallyWhiteListedIds(session).keys -> true
      // Ids without a strategy entry look up null and match neither strategy check.
      ACTION_TO_STRATEGY[actionId] == ActionCallStrategyKind.Backend -> true
      ACTION_TO_STRATEGY[actionId] == ActionCallStrategyKind.BackendWhenAvailableByHint -> true
      getDuplicatedActionIds(session).contains(actionId) -> true
      actionId in EDITOR_ACTION_WITH_IMMEDIATE_RESULT_IDS -> true
      else -> false
    }
  }

  /**
   * Non-empty only when running from sources; otherwise no ids are added.
   */
  override fun getDuplicatedActionIds(session: ClientAppSession): Collection<String> = when {
    PluginManagerCore.isRunningFromSources() -> listOf(
      decodeString(-607575661, -607583749, 607573714)
    )
    else -> emptyList()
  }
}
