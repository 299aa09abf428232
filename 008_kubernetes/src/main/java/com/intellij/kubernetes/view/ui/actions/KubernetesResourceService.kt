/*
 * Runs suspendable work for a project as cancellable background tasks with an IDE progress
 * indicator. A project-level service owns a child coroutine scope that reports failures through
 * the Kubernetes notification manager's exception handler. Each schedule call launches its block
 * in that scope, wrapped in withBackgroundProgress, and getInstance returns the per-project
 * instance.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.coroutines.childScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Service(Service.Level.PROJECT)
internal class KubernetesResourceService(private val project: Project, parentCoroutineScope: CoroutineScope) {

  protected val coroutineScope = parentCoroutineScope.childScope(KubernetesNotificationManager.getInstance(project).exceptionHandler)

  /**
   * Returns the launched Job so callers can cancel or await it; because the progress is
   * cancellable, cancelling from the progress UI also cancels the block.
   */
  fun schedule(title: String = KubernetesBundle.message("progress.title.loading.content"), block: suspend CoroutineScope.() -> Unit): Job =
    coroutineScope.launch {
      withBackgroundProgress(project = project, title, cancellable = true) {
        block.invoke(this)
      }
    }

  companion object {

    @JvmStatic
    fun getInstance(project: Project): KubernetesResourceService = project.service()
  }
}
