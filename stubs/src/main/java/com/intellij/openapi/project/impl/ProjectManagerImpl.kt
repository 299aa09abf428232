// Stand-in for the host's project manager: opens folders as projects and runs the descriptors' startup activities.
package com.intellij.openapi.project.impl

import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManagerEx
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.startup.StartupActivity
import com.intellij.openapi.util.Disposer
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList

class ProjectManagerImpl : ProjectManagerEx() {
  private val app = ApplicationImpl.getInstance()
  private val openProjects = CopyOnWriteArrayList<ProjectImpl>()
  private val defaultProject by lazy { ProjectImpl(app, null).also { Disposer.register(app, it) } }

  override fun getDefaultProject(): Project = defaultProject

  override fun getOpenProjects(): Array<Project> = openProjects.toTypedArray()

  override suspend fun openProject(path: Path): Project {
    val normalized = path.toAbsolutePath().normalize()
    require(Files.isDirectory(normalized)) { "Not a folder: $normalized" }
    openProjects.firstOrNull { it.basePath == normalized.toString() }?.let { return it }
    val project = ProjectImpl(app, normalized)
    Disposer.register(app, project)
    project.opened = true
    openProjects += project
    // These activities run here in turn before openProject returns, unlike the host, which starts
    // post-startup activities after the project has opened.
    for (activity in app.getExtensions("com.intellij.postStartupActivity")) {
      when (activity) {
        is ProjectActivity -> activity.execute(project)
        is StartupActivity -> activity.runActivity(project)
      }
    }
    return project
  }
}
