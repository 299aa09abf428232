// Stand-in for the host's topic of UI freezes.
package com.intellij.diagnostic

import com.intellij.util.messages.Topic
import java.nio.file.Path

interface IdePerformanceListener {
  fun uiFreezeStarted(reportDir: Path) {}

  fun uiFreezeFinished(durationMs: Long, reportDir: Path?) {}

  companion object {
    @JvmField
    @Topic.AppLevel
    val TOPIC: Topic<IdePerformanceListener> = Topic("UI freezes", IdePerformanceListener::class.java)
  }
}
