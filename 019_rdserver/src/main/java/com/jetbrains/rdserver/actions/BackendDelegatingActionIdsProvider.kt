/*
 * Declares an extension point through which plugins decide which action ids a client hands to the
 * backend, and with what access requirements and call strategy. Every query takes the client's app
 * session, so a provider may answer differently for each client.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.Shortcut
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.actions.AccessRequirements
import com.jetbrains.rd.ide.model.ActionCallStrategyKind

/**
 * Decides which actions a client delegates to the backend, what access they need and how they are called.
 */
interface BackendDelegatingActionIdsProvider {
  companion object {
    /**
     * Providers register under this id, and EP.extensionList yields all of them.
     */
    val EP: ExtensionPointName<BackendDelegatingActionIdsProvider> =
      ExtensionPointName("com.jetbrains.rdserver.backendDelegatingActionIdsProvider")
  }

  fun getActionIds(session: ClientAppSession): Set<String>
  fun getAccessRequirements(actionId: String, session: ClientAppSession): AccessRequirements?
  fun getCallStrategy(actionId: String, session: ClientAppSession): ActionCallStrategyKind?
  fun isBlackListed(actionId: String, session: ClientAppSession): Boolean
  /**
   * This overload also receives the shortcut, so a provider can block an action only when it is
   * invoked through a particular shortcut.
   */
  fun isBlackListed(actionId: String, shortcut: Shortcut, session: ClientAppSession): Boolean
  fun isWhiteListed(actionId: String, session: ClientAppSession): Boolean
  fun getDuplicatedActionIds(session: ClientAppSession): Collection<String>
}
