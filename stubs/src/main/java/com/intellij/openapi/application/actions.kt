// Stand-in for the host's read-action, write-action and modality helpers.
package com.intellij.openapi.application

import com.intellij.openapi.util.Computable
import kotlin.coroutines.CoroutineContext

fun <T> runWriteAction(action: () -> T): T {
  var result: Result<T>? = null
  ApplicationManager.getApplication().runWriteAction { result = runCatching(action) }
  return result!!.getOrThrow()
}

/** Runs [action] on the EDT, waiting for it when called from another thread. */
fun <T> invokeAndWaitIfNeeded(action: () -> T): T {
  var result: Result<T>? = null
  ApplicationManager.getApplication().invokeAndWait { result = runCatching(action) }
  return result!!.getOrThrow()
}

/** The modality that the coroutine context carries, or null. */
fun CoroutineContext.contextModality(): ModalityState? = this[ModalityStateElement]?.modalityState

fun <T> runReadAction(action: () -> T): T = ApplicationManager.getApplication().runReadAction(Computable { action() })

/** Runs [action] in a read action on this thread. */
suspend fun <T> readAction(action: () -> T): T = runReadAction(action)

/**
 * Runs on the calling thread, unlike the platform, which moves to the EDT for the write.
 */
suspend fun <T> writeAction(action: () -> T): T = runWriteAction(action)

fun runUndoTransparentWriteAction(action: () -> Unit) {
  runWriteAction(action)
}
