// Stand-in for the maker's rd call helpers that hand the call's result to a handler instead of suspending.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** Starts the call and hands its result (success, cancellation or fault) to [handler] on [scheduler]. */
internal fun <TReq, TRes> RdCall<TReq, TRes>.adviseResultOn(lifetime: Lifetime, scheduler: IScheduler, request: TReq,
                                                           handler: (RdTaskResult<TRes>) -> Unit) {
  lifetime.coroutineScope.launch {
    val result: RdTaskResult<TRes> = try {
      RdTaskResult.Success(startSuspending(lifetime, request))
    }
    catch (e: CancellationException) {
      RdTaskResult.Cancelled()
    }
    catch (e: Throwable) {
      RdTaskResult.Fault(e)
    }
    scheduler.queue { handler(result) }
  }
}

/** Starts the call and hands its answer to [handler] when it succeeds. */
fun <TReq, TRes> RdCall<TReq, TRes>.startAndAdviseSuccess(request: TReq, handler: (TRes) -> Unit) {
  Lifetime.eternal.coroutineScope.launch {
    handler(startSuspending(Lifetime.eternal, request))
  }
}
