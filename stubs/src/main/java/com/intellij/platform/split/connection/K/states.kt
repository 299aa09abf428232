// Stand-in for the host's split-connection state: a property moving from connecting (o) to established (W), closed (J) or failed (q).
package com.intellij.platform.split.connection.K

import com.jetbrains.rd.util.reactive.Property

abstract class ConnectionState

class o private constructor() : ConnectionState() {
  override fun toString() = "connecting"

  companion object {
    @JvmField
    val w = o()
  }
}

class W private constructor() : ConnectionState() {
  override fun toString() = "established"

  companion object {
    @JvmField
    val w = W()
  }
}

class J private constructor() : ConnectionState() {
  override fun toString() = "closed"

  companion object {
    @JvmField
    val w = J()
  }
}

class q(val error: Throwable) : ConnectionState() {
  override fun toString() = "failed: $error"
}

class z : Property<ConnectionState>(o.w) {
  /** Moves to [state] unless the connection has ended. */
  fun K(state: ConnectionState) {
    synchronized(this) {
      if (z.K.K(this)) set(state)
    }
  }

  companion object K {
    /** Whether the connection has not ended: neither closed nor failed. */
    fun K(state: z): Boolean = state.value !is J && state.value !is q

    fun f(state: z): Boolean = state.value is W
  }
}
