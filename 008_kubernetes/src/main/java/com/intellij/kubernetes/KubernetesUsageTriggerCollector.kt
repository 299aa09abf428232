/*
 * Records usage events of the Kubernetes views as info lines in the IDE log, each line starting
 * with the event's id.
 */
package com.intellij.kubernetes

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project

/** The usage events of the cluster views: written to the IDE log. */
object KubernetesUsageTriggerCollector {
  class Event(private val id: String) {
    /**
     * Logs the value with the project's name; a null project prints as "null".
     */
    fun log(project: Project?, value: String) = logger<KubernetesUsageTriggerCollector>().info("$id: $value (${project?.name})")
    /**
     * For a class value, only its simple name is logged.
     */
    fun log(value: Class<*>) = logger<KubernetesUsageTriggerCollector>().info("$id: ${value.simpleName}")
  }

  /**
   * Shared event objects, exposed to Java as static fields.
   */
  @JvmField val ACTION_TRIGGERED_EVENT = Event("action.triggered")
  @JvmField val TELEPRESENCE_ACTION_TRIGGERED_EVENT = Event("telepresence.action.triggered")
  @JvmField val SERVICE_VIEW_SELECTED_EVENT = Event("service.view.selected")
}
