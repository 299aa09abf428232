/*
 * Supplies a placeholder Kubernetes node for the services view: the contributor lists no services
 * and exposes only a view descriptor that also serves as its own tool window descriptor. That
 * descriptor takes deletions through the shared delete data provider. Its remover hides the node
 * by turning off an advanced setting before announcing the removal. Double-clicking the node shows
 * a popup with an action for adding contexts instead of opening content.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.ServiceViewNonActivatingDescriptor
import com.intellij.execution.services.ServiceViewToolWindowDescriptor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.actions.KubernetesDeletableServiceViewDescriptor
import com.intellij.kubernetes.view.ui.actions.KubernetesDeleteResourceProvider
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.Project
import java.awt.event.MouseEvent
import javax.swing.Icon

class KubernetesDummyServiceViewNode : ServiceViewContributor<SimpleServiceViewDescriptor> {

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor = ViewDescriptor(project)

  /**
   * No services are ever listed, so only the view descriptor represents this contributor.
   */
  override fun getServices(project: Project) = emptyList<SimpleServiceViewDescriptor>()

  /**
   * Since getServices is always empty there is nothing to describe, and any call fails with
   * UnsupportedOperationException.
   */
  override fun getServiceDescriptor(project: Project, service: SimpleServiceViewDescriptor): ServiceViewDescriptor =
    throw UnsupportedOperationException()

  /**
   * An inner class, so the remover can pass the enclosing contributor to the change event.
   */
  inner class ViewDescriptor(
    val project: Project
  ) : SimpleServiceViewDescriptor(
    KubernetesBundle.message("KubernetesServiceViewContributor.Descriptor.name"),
    KubernetesIcons.Kubernetes_Y,
    "Kubernetes"
  ),
    ServiceViewNonActivatingDescriptor,
    ServiceViewToolWindowDescriptor,
    KubernetesDeletableServiceViewDescriptor {

    override fun getDataProvider(): DataProvider {
      return KubernetesDeleteResourceProvider.dataProvider
    }

    override fun getRemover(): Runnable {
      return Runnable {
        // Stores the hidden state first, then reports this contributor as removed.
        AdvancedSettings.setBoolean("kubernetes.show.empty.node", false)
        fireKubernetesServiceChanged(project, ServiceEventListener.EventType.SERVICE_REMOVED, this@KubernetesDummyServiceViewNode)
      }
    }

    override fun getToolWindowId(): String {
      // The tool window id reuses the descriptor's own id.
      return id
    }

    override fun getToolWindowIcon(): Icon {
      return KubernetesIcons.ToolWindowKubernetes
    }

    override fun getStripeTitle(): String {
      return presentation.presentableText!!
    }

    override fun getToolbarActions(): ActionGroup {
      return ActionManager.getInstance().getAction("Kubernetes.ClusterNodeActions") as ActionGroup
    }

    override fun getDeletableName(): String {
      // Unlike getStripeTitle, this falls back to the bundle name when the presentation has no
      // text.
      return presentation.presentableText ?: KubernetesBundle.message("KubernetesServiceViewContributor.Descriptor.name")
    }

    // Opens a popup at the click point that holds only the Kubernetes.AddContexts action, and
    // returns true to mark the double click as handled.
    override fun handleDoubleClick(event: MouseEvent): Boolean {
      val popupMenu = ActionManager.getInstance().createActionPopupMenu(
        "KubernetesDummyServiceViewNode", DefaultActionGroup(ActionManager.getInstance().getAction("Kubernetes.AddContexts"))
      )
      popupMenu.getComponent().show(event.getComponent(), event.getX(), event.getY());
      return true
    }
  }
}
