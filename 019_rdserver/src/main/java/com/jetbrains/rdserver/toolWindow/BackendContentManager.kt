/*
 * Keeps a tool window's contents in a list and shows the selected one as the only child of a
 * panel. The first content added becomes selected; removing the selected one selects the first
 * that remains. Listeners hear of each addition, removal and selection, with the content's index
 * in the list.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.intellij.util.ui.ComponentWithEmptyText
import com.intellij.util.ui.StatusText
import java.awt.BorderLayout
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JPanel

/** The contents of a client's tool window: the selected one is shown in [component]. */
class BackendContentManager(private val toolWindow: BackendToolWindow) : ContentManager, Disposable {
  private val contents = ArrayList<Content>()
  /**
   * Copy-on-write, so a listener may add listeners while being notified.
   */
  private val listeners = CopyOnWriteArrayList<ContentManagerListener>()
  private var selected: Content? = null

  /**
   * The panel implements ComponentWithEmptyText, so it can carry its own empty-text status.
   */
  private val panel = object : JPanel(BorderLayout()), ComponentWithEmptyText {
    private val emptyText = StatusText(this)

    override fun getEmptyText(): StatusText = emptyText
  }

  override fun getComponent(): JPanel = panel

  override fun addContent(content: Content) {
    contents += content
    listeners.forEach { it.contentAdded(ContentManagerEvent(this, content, contents.indexOf(content))) }
    // Only the first content added becomes selected on its own.
    if (selected == null) setSelectedContent(content)
  }

  override fun removeContent(content: Content, dispose: Boolean): Boolean {
    val index = contents.indexOf(content)
    if (index < 0) return false
    contents.removeAt(index)
    if (selected == content) {
      selected = null
      panel.removeAll()
      // Listeners hear of the new selection before they hear of the removal.
      contents.firstOrNull()?.let(::setSelectedContent)
    }
    listeners.forEach { it.contentRemoved(ContentManagerEvent(this, content, index)) }
    // The content is disposed only when the caller asks.
    if (dispose) Disposer.dispose(content)
    return true
  }

  override fun getContents(): Array<Content> = contents.toTypedArray()

  override fun getContentCount(): Int = contents.size

  override fun getSelectedContent(): Content? = selected

  override fun setSelectedContent(content: Content) {
    // Unknown or already selected contents change nothing and notify no one.
    if (content !in contents || content == selected) return
    selected = content
    panel.removeAll()
    // A content without a component leaves the panel empty.
    content.component?.let { panel.add(it, BorderLayout.CENTER) }
    listeners.forEach { it.selectionChanged(ContentManagerEvent(this, content, contents.indexOf(content))) }
  }

  override fun addContentManagerListener(listener: ContentManagerListener) {
    listeners += listener
  }

  /**
   * Forgets contents and listeners without disposing the contents.
   */
  override fun dispose() {
    contents.clear()
    listeners.clear()
  }
}
