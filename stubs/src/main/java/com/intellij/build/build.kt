// Stand-in for the host's build view: descriptors of builds, file positions of messages, and the project's build
// view manager that hands each build event to its listeners.
package com.intellij.build

import com.intellij.build.events.BuildEvent
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.jetbrains.rd.util.lifetime.Lifetime
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

interface BuildDescriptor {
  val id: Any
  val title: String
  val workingDir: String
  val startTime: Long
}

open class DefaultBuildDescriptor(override val id: Any, override val title: String, override val workingDir: String, override val startTime: Long) : BuildDescriptor {
  var isActivateToolWindowWhenAdded: Boolean = false
  var isActivateToolWindowWhenFailed: Boolean = true
  var isAutoFocusContent: Boolean = false
}

class FilePosition(val file: File, val line: Int, val column: Int)

/** A position in a file; navigating to it opens no editor, as the stand-in has none. */
class FileNavigatable(val project: Project, val fileDescriptor: FilePosition?) : Navigatable {
  override fun navigate(requestFocus: Boolean) {}
}

fun interface BuildProgressListener {
  fun onEvent(buildId: Any, event: BuildEvent)
}

/** The project's build view (a project service): each event of a build goes to the listeners. */
@Service(Service.Level.PROJECT)
class BuildViewManager {
  private val listeners = CopyOnWriteArrayList<BuildProgressListener>()

  fun addListener(listener: BuildProgressListener, lifetime: Lifetime) {
    listeners += listener
    lifetime.onTermination { listeners -= listener }
  }

  fun onEvent(buildId: Any, event: BuildEvent) {
    listeners.forEach { it.onEvent(buildId, event) }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): BuildViewManager = project.getService(BuildViewManager::class.java)
  }
}
