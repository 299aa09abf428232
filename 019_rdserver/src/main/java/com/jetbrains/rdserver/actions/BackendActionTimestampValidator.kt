/*
 * Declares an extension point whose implementations check a requested ActionTimestampSet against
 * the actual one for an action in a client session.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.extensions.ExtensionPointName

interface BackendActionTimestampValidator {
  companion object {
    val EP: ExtensionPointName<BackendActionTimestampValidator> = ExtensionPointName<BackendActionTimestampValidator>("")
  }

  /**
   * May return null instead of a TimestampUpgradeResult.
   */
  fun validate(session: ClientAppSession, actionId: String, requestSet: ActionTimestampSet, actualSet: ActionTimestampSet): TimestampUpgradeResult?
}
