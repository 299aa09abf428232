// Stand-in for the host's bridge from disposables to rd lifetimes: a container's lifetime ends when it is disposed.
package com.intellij.openapi.rd.util

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

private val LIFETIME_KEY = Key.create<LifetimeDefinition>("container lifetime")

val ComponentManager.lifetime: Lifetime
  get() = synchronized(this) {
    getUserData(LIFETIME_KEY) ?: LifetimeDefinition().also { definition ->
      putUserData(LIFETIME_KEY, definition)
      Disposer.register(this) { definition.terminate() }
    }
  }
