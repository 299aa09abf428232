// Stand-in for the host's application lifecycle topic.
package com.intellij.ide

import com.intellij.util.messages.Topic

interface AppLifecycleListener {
  fun appFrameCreated(commandLineArgs: List<String>) {}

  fun appStarted() {}

  companion object {
    @JvmField
    @Topic.AppLevel
    val TOPIC: Topic<AppLifecycleListener> = Topic(AppLifecycleListener::class.java)
  }
}
