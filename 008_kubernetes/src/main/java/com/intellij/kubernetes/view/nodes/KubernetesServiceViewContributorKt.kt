/*
 * Holds shared helpers for the Kubernetes Services view: the tool window id, the experiment check,
 * and functions that publish service change events or select a service. Events and selections are
 * always scoped to KubernetesServiceViewContributor, so the view updates only that contributor's
 * subtree.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewManager
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ex.ApplicationManagerEx
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.platform.experiment.ab.impl.ABExperimentOption
import org.jetbrains.concurrency.Promise

const val KUBERNETES_TOOLWINDOW_ID: String = "Kubernetes"

/**
 * Unit and integration tests always get false, so their layout does not depend on the experiment.
 */
internal fun shouldRunSeparateToolWindowExperiment(): Boolean {
  if (ApplicationManager.getApplication().isUnitTestMode) {
    return false
  }
  if (ApplicationManagerEx.isInIntegrationTest()) {
    return false
  }
  return ABExperimentOption.KUBERNETES_SEPARATE_SERVICE_VIEW.isEnabled()
}

fun fireKubernetesServiceChanged(project: Project, eventType : ServiceEventListener.EventType, target: Any) {
  // Publishing on a disposed bus would fail, so events are dropped once the project is shutting
  // down.
  if (project.messageBus.isDisposed) {
    return
  }
  project.messageBus
    .syncPublisher(ServiceEventListener.TOPIC)
    .handle(ServiceEventListener.ServiceEvent.createEvent(eventType, target, KubernetesServiceViewContributor::class.java))
}

fun selectKubernetesService(project: Project, service: Any): Promise<Void> {
  val log = logger<KubernetesServiceViewContributor>()
  if (log.isDebugEnabled) {
    val message = "Selecting service: $service"
    // The Throwable records the caller's stack trace, which shows in the debug log who requested
    // the selection.
    log.debug(message, Throwable(message))
  }
  // Only the service's class is logged, not the service itself.
  KubernetesUsageTriggerCollector.SERVICE_VIEW_SELECTED_EVENT.log(service.javaClass)
  // Both activate and focus flags are true, so the view is brought forward and focused on the
  // selection.
  return ServiceViewManager.getInstance(project).select(service, KubernetesServiceViewContributor::class.java, true, true)
}
