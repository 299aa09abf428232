// Stand-in for the host's project: a folder with the descriptors' project services and listeners.
package com.intellij.openapi.project.impl

import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.serviceContainer.ComponentManagerImpl
import java.nio.file.Path

class ProjectImpl(private val app: ApplicationImpl, private val path: Path?) : ComponentManagerImpl(), Project {
  @Volatile
  var opened: Boolean = false

  override val serviceDeclarations: Map<String, String> get() = app.descriptors.projectServices
  override val listenerDeclarations: Map<String, List<String>> get() = app.descriptors.projectListeners
  override val serviceLevel: Service.Level get() = Service.Level.PROJECT
  override val classLoader: ClassLoader get() = app.classLoader

  override fun getName(): String = path?.fileName?.toString() ?: "Default (Template) Project"

  override fun getBasePath(): String? = path?.toString()

  override fun isDefault(): Boolean = path == null

  override fun isOpen(): Boolean = opened && !isDisposed

  override fun toString(): String = "Project(name=$name, basePath=$basePath)"
}
