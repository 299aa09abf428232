package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.impl.ToolWindowManagerImpl
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap

/**
 * The project's tool window manager on the backend: besides the backend's own tool windows it keeps those of each
 * client, whose state the client's [BeToolWindow] model carries. Calls address the windows of the current client.
 */
class BackendServerToolWindowManager(private val project: Project) : ToolWindowManagerImpl() {
  private class Entry(val window: BackendToolWindow, val model: BeToolWindow)

  /**
   * Keyed by client id and tool window id, so each client has its own window under an id.
   */
  private val clientWindows = ConcurrentHashMap<Pair<String, String>, Entry>()

  /**
   * The current client's window. Calls find no entry for clients that have none.
   */
  private fun entry(id: String): Entry? = clientWindows[ClientId.current.value to id]

  /** Registers tool window [id] of [session], shown by [model], while [lifetime] lives. */
  fun registerToolWindow(session: ClientProjectSession, id: String, model: BeToolWindow, factory: ToolWindowFactory?, lifetime: Lifetime): BackendToolWindow {
    val window = BackendToolWindow(id, session, model, factory, lifetime)
    // Keyed by the session's client, whatever client is current.
    val key = session.clientId to id
    clientWindows[key] = Entry(window, model)
    lifetime.onTermination { unregister(key) }
    // Put in the map before init, so calls made during init find the window.
    window.init()
    return window
  }

  override fun getToolWindow(id: String): ToolWindow? = entry(id)?.window ?: super.getToolWindow(id)

  /** The backend's own tool window [id], whatever client asks. */
  fun getHostToolWindow(id: String): ToolWindowEx? = super.getToolWindow(id) as? ToolWindowEx

  fun isActiveToolWindow(id: String): Boolean = entry(id)?.model?.state?.valueOrNull == BeToolWindowState.Active

  fun showToolWindow(id: String) {
    val entry = entry(id) ?: return
    entry.window.createContentIfNeeded()
    // Showing leaves an active window active; only other states become Shown.
    if (entry.model.state.valueOrNull != BeToolWindowState.Active) entry.model.state.set(BeToolWindowState.Shown)
  }

  fun hideToolWindow(id: String, hideSide: Boolean) {
    entry(id)?.model?.state?.set(BeToolWindowState.Hidden)
  }

  override fun activateToolWindow(id: String, runnable: Runnable?, autoFocusContents: Boolean) {
    // A window the current client lacks is activated by the base manager.
    val entry = entry(id) ?: return super.activateToolWindow(id, runnable, autoFocusContents)
    entry.window.createContentIfNeeded()
    entry.model.state.set(BeToolWindowState.Active)
    // Runs right after the state is set, not once the client has shown the window.
    runnable?.run()
  }

  fun unregisterToolWindow(id: String) {
    unregister(ClientId.current.value to id)
  }

  private fun unregister(key: Pair<String, String>) {
    val entry = clientWindows.remove(key) ?: return
    // The client is told to hide the window before it is disposed.
    entry.model.state.set(BeToolWindowState.Hidden)
    Disposer.dispose(entry.window.disposable)
  }
}
