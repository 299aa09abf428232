// Stand-in for the maker's rd calls: a request handled by the side that set the handler, its answer a task.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class RdTask<T> {
  val result = CompletableDeferred<T>()

  fun set(value: T) {
    result.complete(value)
  }
}

class RdCall<TReq, TRes> {
  private var handler: (suspend (Lifetime, TReq) -> TRes)? = null

  /** Answers each request with the task that [handler] returns. */
  fun set(handler: (Lifetime, TReq) -> RdTask<TRes>) {
    this.handler = { lifetime, request -> handler(lifetime, request).result.await() }
  }

  /** Answers each request with what [handler] computes from it. */
  fun set(handler: (TReq) -> TRes) {
    this.handler = { _, request -> handler(request) }
  }

  fun setSuspend(handler: suspend (Lifetime, TReq) -> TRes) {
    this.handler = handler
  }

  /** Sends [request] to the handler and waits for its answer. */
  suspend fun startSuspending(request: TReq): TRes = startSuspending(Lifetime.eternal, request)

  /**
   * This stub runs the handler set on this same object, in the caller's coroutine; in rd the
   * request goes over the wire to the handler on the other side.
   */
  suspend fun startSuspending(lifetime: Lifetime, request: TReq): TRes {
    val handle = checkNotNull(handler) { "No handler is set for this call" }
    return handle(lifetime, request)
  }

  /** Starts the call and hands its result (success, cancellation or fault) to [handler] on [scheduler]. */
  fun startAndAdviseOn(lifetime: Lifetime, scheduler: com.jetbrains.rd.util.reactive.IScheduler, request: TReq,
                       handler: (com.jetbrains.rd.framework.RdTaskResult<TRes>) -> Unit) = adviseResultOn(lifetime, scheduler, request, handler)
}
