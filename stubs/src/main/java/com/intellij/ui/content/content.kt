// Stand-in for the host's contents of a tool window and the events of their manager.
package com.intellij.ui.content

import com.intellij.openapi.Disposable
import javax.swing.JComponent

class Content(val component: JComponent?, var displayName: String?) : Disposable {
  /** Holds nothing itself; what is registered under it goes with it. */
  override fun dispose() {}
}


class ContentManagerEvent(val source: ContentManager, val content: Content, val index: Int)

interface ContentManagerListener {
  fun contentAdded(event: ContentManagerEvent) {}
  fun contentRemoved(event: ContentManagerEvent) {}
  fun selectionChanged(event: ContentManagerEvent) {}
}
