// Stand-in for the host's plain start: in place of the frame it prints the project it opens from the first argument.
package com.intellij.idea

import com.intellij.ide.AppLifecycleListener
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.project.ProjectManagerEx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import java.nio.file.Path

open class IdeStarter : ModernApplicationStarter() {
  override val isHeadless: Boolean
    get() = false

  override suspend fun start(args: List<String>) {
    val app = ApplicationManager.getApplication()
    val publisher = app.messageBus.syncPublisher(AppLifecycleListener.TOPIC)
    coroutineScope {
      openProjectIfNeeded(args, app, this, publisher)
    }
  }

  protected open suspend fun openProjectIfNeeded(args: List<String>, app: Application, coroutineScope: CoroutineScope, publisher: AppLifecycleListener) {
    publisher.appFrameCreated(args)
    val path = args.firstOrNull() ?: return
    val project = ProjectManagerEx.getInstanceEx().openProject(Path.of(path).toAbsolutePath())
    println("Project opened: ${project.name} (${project.basePath})")
  }
}
