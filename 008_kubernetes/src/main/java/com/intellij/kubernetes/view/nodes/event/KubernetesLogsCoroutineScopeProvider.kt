/*
 * A project-level service that holds the coroutine scope the platform gives it, so log work can be
 * launched there. getInstance returns the project's instance.
 */
package com.intellij.kubernetes.view.nodes.event

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/** The scope in which a project's logs are opened. */
@Service(Service.Level.PROJECT)
class KubernetesLogsCoroutineScopeProvider(val coroutineScope: CoroutineScope) {
  companion object {
    fun getInstance(project: Project): KubernetesLogsCoroutineScopeProvider = project.service()
  }
}
