// Stand-in for the host's write-action and modality helpers.
package com.intellij.openapi.application

import kotlin.coroutines.CoroutineContext

fun <T> runWriteAction(action: () -> T): T {
  var result: Result<T>? = null
  ApplicationManager.getApplication().runWriteAction { result = runCatching(action) }
  return result!!.getOrThrow()
}

/** The modality that the coroutine context carries, or null. */
fun CoroutineContext.contextModality(): ModalityState? = this[ModalityStateElement]?.modalityState
