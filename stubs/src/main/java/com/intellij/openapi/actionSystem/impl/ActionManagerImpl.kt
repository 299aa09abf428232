// Stand-in for the host's action registry: creates each declared action once, on first request.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.impl.ApplicationImpl

class ActionManagerImpl : ActionManager() {
  private val app = ApplicationImpl.getInstance()
  private val actions = HashMap<String, AnAction>()

  override fun getAction(actionId: String): AnAction? = synchronized(actions) {
    actions[actionId] ?: app.descriptors.actions[actionId]?.let { app.instantiate(it, null) as AnAction }?.also { actions[actionId] = it }
  }
}
