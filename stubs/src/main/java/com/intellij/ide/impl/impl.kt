// Stand-in for the host's content-manager watcher and its switches of remote undo.
package com.intellij.ide.impl

import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.ToolWindow
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener

object ContentManagerWatcher {
  /** Hides [toolWindow] when its last content goes. */
  @JvmStatic
  fun watchContentManager(toolWindow: ToolWindow, contentManager: ContentManager) {
    contentManager.addContentManagerListener(object : ContentManagerListener {
      override fun contentRemoved(event: ContentManagerEvent) {
        if (contentManager.getContentCount() == 0) toolWindow.hide(null)
      }
    })
  }
}

/** Switches of the frontend's undo (registry keys, off unless set). */
object UndoRemoteBehaviorService {
  @JvmStatic
  fun debugExperimentalFrontendUndo(): Boolean = Registry.`is`("undo.frontend.debug", false)

  @JvmStatic
  fun isBackendFallbackEnabled(): Boolean = Registry.`is`("undo.frontend.backend.fallback", false)
}
