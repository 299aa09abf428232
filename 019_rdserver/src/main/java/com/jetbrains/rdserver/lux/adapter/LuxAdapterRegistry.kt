package com.jetbrains.rdserver.lux.adapter

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.services.LuxHostConnection
import com.jetbrains.rdserver.lux.services.LuxHostService
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/** The adapters of the backend's windows and the clients that show them (an application service). */
class LuxAdapterRegistry {
  private val ids = AtomicInteger()
  private val adapters = CopyOnWriteArrayList<LuxComponentAdapter>()
  private val connections = CopyOnWriteArrayList<LuxHostConnection>()

  /** Keeps [adapter] while [lifetime] lives; its id. */
  fun register(lifetime: Lifetime, adapter: LuxComponentAdapter): Int {
    adapters += adapter
    lifetime.onTermination { adapters -= adapter }
    // Ids start at 1 and are never reused; the id depends only on the order of registration.
    return ids.incrementAndGet()
  }

  /** Binds [adapter] to the first client that is connected, if any. */
  fun bindIfPossible(adapter: LuxComponentAdapter) {
    // Connections whose lifetime has ended, though not yet removed, are skipped.
    connections.firstOrNull { it.lifetime.isAlive }?.let { adapter.bindTo(it) }
  }

  /** [session] shows the backend's windows while [lifetime] lives; the visible ones are bound to it now. */
  fun connect(lifetime: Lifetime, session: ClientAppSession): LuxHostConnection {
    val connection = LuxHostConnection(lifetime, session)
    connections += connection
    // The connection leaves the list when its lifetime ends.
    lifetime.onTermination { connections -= connection }
    // Only visible adapters that are still unbound are bound, so a window already bound elsewhere
    // stays there.
    adapters.filter { !it.isBound() && it.window.isVisible }.forEach { it.bindTo(connection) }
    return connection
  }
}

fun LuxHostService.register(lifetime: Lifetime, adapter: LuxComponentAdapter): Int = service<LuxAdapterRegistry>().register(lifetime, adapter)

fun LuxHostService.bindIfPossible(adapter: LuxComponentAdapter) = service<LuxAdapterRegistry>().bindIfPossible(adapter)
