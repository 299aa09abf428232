/*
 * Suspending function object that fires a prebuilt list of ActionRegistrationModel entries on the
 * registerActions signal of an AsyncActionsModel.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.AsyncActionsModel
import kotlinx.coroutines.CoroutineScope

class BackendActionsRegistrationHostSendActionRegistryClosure2(private val actionsModel: AsyncActionsModel, private val models: List<ActionRegistrationModel>) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The whole list goes out in one fire call.
    actionsModel.registerActions.fire(models)
  }
}
