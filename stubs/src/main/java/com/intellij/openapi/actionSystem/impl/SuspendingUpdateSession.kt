// Stand-in for the host's update session of actions: each action's presentation and each group's children,
// computed once per session with the session's data context and kept in its caches.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation

interface SuspendingUpdateSession {
  /** The presentation of [action] after its update. */
  suspend fun presentation(action: AnAction): Presentation

  /** Updates [group] and, recursively, its visible children. */
  suspend fun expand(group: ActionGroup): List<AnAction>

  /** Hands [visitor] each cached value: under "presentation" a [Presentation], under "children" a list of actions. */
  fun visitCaches(visitor: (AnAction, String, Any) -> Unit)

  companion object {
    fun create(dataContext: DataContext, place: String): SuspendingUpdateSession = UpdateSessionImpl(dataContext, place)
  }
}

private class UpdateSessionImpl(private val dataContext: DataContext, private val place: String) : SuspendingUpdateSession {
  private val presentations = LinkedHashMap<AnAction, Presentation>()
  private val children = LinkedHashMap<AnAction, List<AnAction>>()

  override suspend fun presentation(action: AnAction): Presentation = synchronized(presentations) {
    presentations.getOrPut(action) {
      action.templatePresentation.clone().also { action.update(AnActionEvent(dataContext, it, place)) }
    }
  }

  override suspend fun expand(group: ActionGroup): List<AnAction> {
    synchronized(children) { children[group] }?.let { return it }
    val event = AnActionEvent(dataContext, presentation(group), place)
    val visible = group.getChildren(event).filter { presentation(it).isVisible }
    synchronized(children) { children[group] = visible }
    visible.filterIsInstance<ActionGroup>().forEach { expand(it) }
    return visible
  }

  override fun visitCaches(visitor: (AnAction, String, Any) -> Unit) {
    synchronized(presentations) { presentations.toMap() }.forEach { (action, presentation) -> visitor(action, "presentation", presentation) }
    synchronized(children) { children.toMap() }.forEach { (group, actions) -> visitor(group, "children", actions) }
  }
}
