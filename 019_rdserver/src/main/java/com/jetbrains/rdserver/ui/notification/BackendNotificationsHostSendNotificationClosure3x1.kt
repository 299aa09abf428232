/*
 * Suspending callback that marks one notification model as expired, then terminates the lifetime
 * definition it was given.
 */
package com.jetbrains.rdserver.ui.notification

import com.jetbrains.codeWithMe.model.NewNotificationModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.CoroutineScope

internal class BackendNotificationsHostSendNotificationClosure3x1(
  private val model: NewNotificationModel,
  private val lifetime: LifetimeDefinition,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    model.isExpired.set(true)

    // Runs only after the expired flag is set, so the model changes before the lifetime ends.
    lifetime.terminate()
  }
}
