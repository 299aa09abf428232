/*
 * Suspending function object that, when run in a coroutine, has the captured host send its action
 * registry through the captured AsyncActionsModel.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.AsyncActionsModel
import kotlinx.coroutines.CoroutineScope

class BackendActionsRegistrationHostMyListenerExtensionCreatedClosure1x1(private val host: BackendActionsRegistrationHost, private val model: AsyncActionsModel) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    host.sendActionRegistry(model)
  }
}
