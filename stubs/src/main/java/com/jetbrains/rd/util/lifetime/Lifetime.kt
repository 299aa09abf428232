// Stand-in for the maker's rd lifetimes: a scope whose termination actions run once, nested scopes first, newest first.
package com.jetbrains.rd.util.lifetime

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

class LifetimeDefinition : Lifetime(false) {
  val lifetime: Lifetime
    get() = this

  fun terminate() = terminateLifetime()
}
