/*
 * Project-level service that starts pod console attachments and pod shells as coroutines in the
 * injected scope. Both public methods pass through schedule, which launches the API call with the
 * panel's container key and a callback built from the panel that the API can call with a process
 * handler. Failures go to the given exception handler or, by default, to the project's
 * notification handler.
 */
package com.intellij.kubernetes.view.execution

import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.kubernetes.view.ui.KubernetesConsoleViewPanel
import com.intellij.kubernetes.view.ui.KubernetesPodConsolePanel
import com.intellij.kubernetes.view.ui.KubernetesPodShellPanel
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

import io.kubernetes.client.openapi.models.V1Pod

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Service(Service.Level.PROJECT)
class KubernetesPodService(
  private val project: Project,
  private val coroutineScope: CoroutineScope
) {

  fun attachPodConsole(
    apiModel: KubernetesApiModelInterface,
    pod: V1Pod,
    panel: KubernetesPodConsolePanel
  ) {
    schedule(panel) { container, processReadyCallback ->
      apiModel.attachPodConsole(pod, container, processReadyCallback)
    }
  }

  fun runPodShell(
    apiModel: KubernetesApiModelInterface,
    pod: V1Pod,
    panel: KubernetesPodShellPanel
  ) {
    schedule(panel) { container, processReadyCallback ->
      apiModel.runPodShell(pod, container, processReadyCallback)
    }
  }

  private inline fun <T : KubernetesContainerObject> schedule(
    panel: KubernetesConsoleViewPanel<T>,
    exceptionHandler: CoroutineExceptionHandler? = null,
    crossinline action: suspend (T, (ProcessHandler) -> Unit) -> Unit
  ): Job {
    // Neither public caller passes a handler, so both always use the notification manager's
    // handler.
    val handler = exceptionHandler ?: KubernetesNotificationManager.getInstance(project).exceptionHandler
    // Launch returns at once, so callers are not blocked while the console or shell connects.
    return coroutineScope.launch(handler) { action(panel.key, KubernetesPodServiceScheduleClosure1x1(panel)) }
  }

  companion object {

    /**
     * Returns the project's single instance of this service.
     */
    fun getInstance(project: Project): KubernetesPodService = project.service()
  }
}
