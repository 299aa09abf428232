/*
 * Holds, for one project, the consoles of Helm commands and offers them to the service view as a
 * Helm node whose children are the consoles. The view reads the same list, so adding or removing a
 * console changes what the next getServices call returns. isActive tells whether any console is
 * left.
 */
package com.intellij.kubernetes.ui

import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.execution.ui.ConsoleView
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

/** The consoles of the Helm commands run in a project; their node shows while there is one. */
@Service(Service.Level.PROJECT)
class HelmConsoleManager {
  val serviceViewContributor = HelmConsoleServiceViewContributor()

  class HelmConsoleServiceViewContributor : ServiceViewContributor<ConsoleView> {
    // Copy-on-write lets the view iterate the list while consoles are added or removed.
    val consoles: MutableList<ConsoleView> = CopyOnWriteArrayList()
    val isActive: Boolean get() = consoles.isNotEmpty()

    override fun getViewDescriptor(project: Project): ServiceViewDescriptor = SimpleServiceViewDescriptor("Helm", KubernetesIcons.Kubernetes_Y)
    override fun getServices(project: Project): List<ConsoleView> = consoles
    override fun getServiceDescriptor(project: Project, service: ConsoleView): ServiceViewDescriptor =
      object : SimpleServiceViewDescriptor("Helm", KubernetesIcons.Kubernetes_Y, "helm." + consoles.indexOf(service)) {
        override fun getContentComponent() = service.component
      }
  }
}
