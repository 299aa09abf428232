package com.jetbrains.rdserver.lux.services

import com.intellij.openapi.components.service

/**
 * Host side of the windows that clients show.
 */
class LuxHostService {
  /**
   * Volatile so other threads see it; this class only ever moves it from false to true.
   */
  @Volatile
  var isWelcomeFrameShowingPostponed = false
    private set

  /** Keeps the welcome frame hidden until a client connects. */
  fun postponeWelcomeFrameShowing() {
    isWelcomeFrameShowingPostponed = true
  }

  companion object {
    @JvmStatic
    fun getInstance(): LuxHostService = service()
  }
}
