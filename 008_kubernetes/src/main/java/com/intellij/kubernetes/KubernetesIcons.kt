/*
 * Gives the Kubernetes views their icons. Each icon is loaded once, from an SVG path looked up
 * with this class, when the object is first used.
 */
package com.intellij.kubernetes

import com.intellij.ui.IconManager
import javax.swing.Icon

object KubernetesIcons {
  /**
   * The class tells IconManager where to look up the resource path.
   */
  private fun load(path: String): Icon = IconManager.getInstance().getIcon(path, KubernetesIcons::class.java)

  @JvmField val Kubernetes_Y: Icon = load("icons/kubernetes.svg")
  @JvmField val ToolWindowKubernetes: Icon = load("icons/toolWindowKubernetes.svg")
  @JvmField val Configuration: Icon = load("icons/configuration.svg")
  @JvmField val CustomResourceDefinition: Icon = load("icons/customResourceDefinition.svg")
  @JvmField val NamespacedMark: Icon = load("icons/namespacedMark.svg")
  @JvmField val Events: Icon = load("icons/events.svg")
  @JvmField val Deployment: Icon = load("icons/deployment.svg")
  @JvmField val Pod: Icon = load("icons/pod.svg")
  /**
   * Running and stopped containers have separate icons, and ephemeral containers have their own
   * pair.
   */
  @JvmField val SingleRunningContainer: Icon = load("icons/singleRunningContainer.svg")
  @JvmField val SingleStoppedContainer: Icon = load("icons/singleStoppedContainer.svg")
  @JvmField val EphemeralContainer: Icon = load("icons/ephemeralContainer.svg")
  @JvmField val EphemeralStoppedContainer: Icon = load("icons/ephemeralStoppedContainer.svg")
  @JvmField val Succeeded: Icon = load("icons/succeeded.svg")
  @JvmField val Workloads: Icon = load("icons/workloads.svg")
  @JvmField val Service: Icon = load("icons/service.svg")
}
