// Stand-in for the host's event queue: an event is dispatched to its source component at once.
package com.intellij.ide

import java.awt.AWTEvent
import java.awt.Component

class IdeEventQueue private constructor() {
  fun dispatchEvent(event: AWTEvent) {
    (event.source as? Component)?.dispatchEvent(event)
  }

  companion object {
    private val INSTANCE = IdeEventQueue()

    @JvmStatic
    fun getInstance(): IdeEventQueue = INSTANCE
  }
}
