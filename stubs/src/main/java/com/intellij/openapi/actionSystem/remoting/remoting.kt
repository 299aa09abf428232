// Stand-in for the host's remote-behaviour declarations of actions: where an action runs in the split mode.
package com.intellij.openapi.actionSystem.remoting

import com.intellij.openapi.actionSystem.AnAction

enum class ActionRemoteBehavior { FrontendOnly, BackendOnly, FrontendThenBackend, Duplicated, Disabled }

interface ActionRemoteBehaviorSpecification {
  val behavior: ActionRemoteBehavior?

  companion object {
    /** The behaviour [action] declares; with [unwrap], that of the action a wrapper stands for. */
    fun getActionBehavior(action: AnAction, unwrap: Boolean): ActionRemoteBehavior? =
      (action as? ActionRemoteBehaviorSpecification)?.behavior
  }
}

/** An action that stands under one id for actions of several plugins. */
interface ActionWithMergeId {
  fun getMergeId(): String
}
