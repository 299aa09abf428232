// Stand-in for the Maven plugin's manager of a project's Maven projects. Importing is the Maven plugin's engine, which
// does not run here: the listeners are kept until their disposable goes and hear no import.
package org.jetbrains.idea.maven.project

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

@Service(Service.Level.PROJECT)
class MavenProjectsManager {
  private val listeners = CopyOnWriteArrayList<Listener>()

  fun addManagerListener(listener: Listener, parentDisposable: Disposable) {
    listeners += listener
    Disposer.register(parentDisposable) { listeners -= listener }
  }

  interface Listener {
    fun projectImportCompleted() {}
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): MavenProjectsManager = project.getService(MavenProjectsManager::class.java)
  }
}
