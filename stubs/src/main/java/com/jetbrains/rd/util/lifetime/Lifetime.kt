// Stand-in for the maker's rd lifetimes: a scope whose termination actions run once, nested scopes first, newest first.
package com.jetbrains.rd.util.lifetime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

open class Lifetime internal constructor(private val eternal: Boolean) {
  private val actions = ArrayList<() -> Unit>()

  @Volatile
  var isAlive: Boolean = true
    private set

  val isNotAlive: Boolean
    get() = !isAlive

  /** Runs [action] when this lifetime ends; at once if it has ended already. */
  fun onTermination(action: () -> Unit) {
    synchronized(actions) {
      if (isAlive) {
        if (!eternal) actions += action
        return
      }
    }
    action()
  }

  /** A scope of coroutines that is cancelled when this lifetime ends. */
  val coroutineScope: CoroutineScope by lazy {
    CoroutineScope(SupervisorJob() + Dispatchers.Default).also { scope -> onTermination { scope.cancel() } }
  }

  /** Runs [opening] and, when this lifetime ends, [terminationAction]; neither if it has ended already. */
  fun bracketIfAlive(opening: () -> Unit, terminationAction: () -> Unit) {
    if (isNotAlive) return
    opening()
    onTermination(terminationAction)
  }

  fun createNested(): LifetimeDefinition = LifetimeDefinition().also { nested ->
    onTermination { nested.terminate() }
  }

  protected fun terminateLifetime() {
    val toRun = synchronized(actions) {
      if (!isAlive || eternal) return
      isAlive = false
      actions.reversed().also { actions.clear() }
    }
    toRun.forEach { it() }
  }

  companion object {
    @JvmStatic
    val eternal: Lifetime = Lifetime(true)
  }
}

class LifetimeDefinition() : Lifetime(false) {
  /** A definition that also ends when [parent] ends. */
  constructor(parent: Lifetime) : this() {
    parent.onTermination { terminate() }
  }

  val lifetime: Lifetime
    get() = this

  fun terminate() = terminateLifetime()
}

val Lifetime.isAlive: Boolean
  get() = this.isAlive

val Lifetime.isNotAlive: Boolean
  get() = this.isNotAlive

/** A lifetime that ends as soon as this one or [other] ends. */
fun Lifetime.intersect(other: Lifetime): Lifetime = LifetimeDefinition(this).also { definition ->
  other.onTermination { definition.terminate() }
}
