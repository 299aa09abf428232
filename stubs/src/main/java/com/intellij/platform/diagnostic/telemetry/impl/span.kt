// Stand-in for the host's span helper: runs a block inside a span of the startup tracer.
package com.intellij.platform.diagnostic.telemetry.impl

import com.intellij.platform.diagnostic.telemetry.Scope
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import io.opentelemetry.api.trace.StatusCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

suspend fun <T> span(name: String, context: CoroutineContext = EmptyCoroutineContext, action: suspend CoroutineScope.() -> T): T {
  // Unlike the platform's, this span never becomes current, so inner spans aren't its children.
  val span = TelemetryManager.getTracer(Scope("startup")).spanBuilder(name).startSpan()
  try {
    return if (context == EmptyCoroutineContext) coroutineScope(action) else withContext(context, action)
  }
  catch (e: Throwable) {
    span.setStatus(StatusCode.ERROR)
    throw e
  }
  finally {
    span.end()
  }
}
