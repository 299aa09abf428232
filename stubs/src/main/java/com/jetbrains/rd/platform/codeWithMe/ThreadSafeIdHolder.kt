// Stand-in for the maker's ids of objects sent to clients: the same object always has the same id (an
// application service).
package com.jetbrains.rd.platform.codeWithMe

import com.intellij.openapi.components.Service
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

@Service(Service.Level.APP)
class ThreadSafeIdHolder {
  private val counter = AtomicLong()
  private val ids = ConcurrentHashMap<Any, Long>()

  fun getId(value: Any): Long = ids.computeIfAbsent(value) { counter.incrementAndGet() }
}
