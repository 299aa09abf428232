// Stand-in for the host's action registry: creates each declared action and group once, on first request,
// an action with its declared text;
// a group gets its declared children in order.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPopupMenu
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.application.impl.ApplicationImpl
import javax.swing.JMenuItem
import javax.swing.JPopupMenu

class ActionManagerImpl : ActionManager() {
  private val app = ApplicationImpl.getInstance()
  private val actions = HashMap<String, AnAction>()

  override fun getAction(actionId: String): AnAction? = synchronized(actions) {
    actions[actionId]?.let { return it }
    app.descriptors.actions[actionId]?.let { className ->
      val action = app.instantiate(className, null) as AnAction
      app.descriptors.actionTexts[actionId]?.let { action.templatePresentation.text = it }
      return action.also { actions[actionId] = it }
    }
    val group = app.descriptors.groups[actionId] ?: return null
    val instance = (group.className?.let { app.instantiate(it, null) } ?: DefaultActionGroup()) as AnAction
    actions[actionId] = instance
    if (instance is DefaultActionGroup) {
      group.children.forEach { child -> (if (child == null) Separator.getInstance() else getAction(child))?.let { instance.add(it) } }
    }
    instance
  }

  /** A Swing popup with one item per child of [group] that performs it in [place]. */
  override fun createActionPopupMenu(place: String, group: ActionGroup): ActionPopupMenu {
    val menu = JPopupMenu()
    for (child in group.getChildren(null)) {
      if (child is Separator) menu.addSeparator()
      else menu.add(JMenuItem(child.toString()).apply {
        // Items run with an empty data context and no update, unlike the platform, which updates
        // actions against the invoker's data.
        addActionListener { child.actionPerformed(AnActionEvent.createFromDataContext(place, Presentation(), DataContext.EMPTY_CONTEXT)) }
      })
    }
    return object : ActionPopupMenu {
      override fun getComponent(): JPopupMenu = menu
    }
  }

  override fun getId(action: AnAction): String? = synchronized(actions) { actions.entries.firstOrNull { it.value === action }?.key }
}
