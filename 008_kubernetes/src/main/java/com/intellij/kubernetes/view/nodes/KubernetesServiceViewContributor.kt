/*
 * Registers the Kubernetes node in the Services view and supplies the contributors listed under
 * it. getServices combines the project's Kubernetes service contributors with the Helm console
 * contributor, but only while that Helm contributor is active. The nested descriptor names the
 * node, lets the same node back a separate tool window, and makes the delete action act on
 * Kubernetes resources. When the view has no services, the empty-tree suggestion opens the popup
 * for adding cluster contexts.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.ServiceViewEmptyTreeSuggestion
import com.intellij.execution.services.ServiceViewNonActivatingDescriptor
import com.intellij.execution.services.ServiceViewToolWindowDescriptor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.ui.HelmConsoleManager
import com.intellij.kubernetes.view.ui.actions.KubernetesDeleteResourceProvider
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.containers.addIfNotNull
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import javax.swing.Icon

class KubernetesServiceViewContributor : KubernetesServiceViewContributorBased<ServiceViewContributor<*>> {

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor {
    return KubernetesServiceViewDescriptor
  }

  /**
   * The list is rebuilt on each call, so the Helm entry appears or disappears as its active state
   * changes.
   */
  override fun getServices(project: Project): List<ServiceViewContributor<*>> {
    val contributors = mutableListOf<ServiceViewContributor<*>>()
    contributors += KubernetesServiceViewContributorServicesHolder.getInstance(project).services
    val helmContributor = project.service<HelmConsoleManager>().serviceViewContributor
    // takeIf yields null for an inactive Helm contributor, and addIfNotNull then skips it.
    contributors.addIfNotNull(helmContributor.takeIf { it.isActive })
    return contributors
  }

  override fun getEmptyTreeSuggestion(): ServiceViewEmptyTreeSuggestion {
    return KubernetesEmptyTreeSuggestion
  }

  /**
   * Descriptor of the Kubernetes node in the Services view, also used for its separate tool window.
   */
  private object KubernetesServiceViewDescriptor
    : SimpleServiceViewDescriptor(
      KubernetesBundle.message("KubernetesServiceViewContributor.Descriptor.name"),
      KubernetesIcons.Kubernetes_Y,
      "Kubernetes"
    ), ServiceViewNonActivatingDescriptor, ServiceViewToolWindowDescriptor, UiDataProvider {

    // Returns true only when the separate tool window experiment is on, so the node is then
    // excluded from the Services view by default.
    override fun isExcludedByDefault(): Boolean =
      shouldRunSeparateToolWindowExperiment()

    // The tool window reuses the descriptor id, so both share one identifier.
    override fun getToolWindowId(): String = id
    override fun getToolWindowIcon(): Icon = KubernetesIcons.ToolWindowKubernetes
    // Relies on the presentation text set from the bundle name in the constructor; the non-null
    // assertion throws if that text is ever null.
    override fun getStripeTitle(): String = presentation.presentableText!!

    override fun uiDataSnapshot(sink: DataSink) {
      // A new provider is created for each snapshot, so deletions from this node are handled as
      // Kubernetes resource deletions.
      sink[PlatformDataKeys.DELETE_ELEMENT_PROVIDER] = KubernetesDeleteResourceProvider()
    }
  }

  private object KubernetesEmptyTreeSuggestion : ServiceViewEmptyTreeSuggestion {
    /**
     * The weight ranks this suggestion against suggestions from other contributors.
     */
    override val weight: Int = 5
    override val icon: Icon? = KubernetesIcons.Kubernetes_Y
    override val text = KubernetesBundle.message("KubernetesServiceViewContributor.empty.tree.suggestion.add.cluster")
    override fun onActivate(dataContext: DataContext, inputEvent: InputEvent?) {
      // If no action is registered under this id, or it is not an ActionGroup, nothing happens.
      val actionForPopup = ActionManager.getInstance().getAction("Kubernetes.AddContexts") as? ActionGroup ?: return
      val popup = JBPopupFactory.getInstance()
        .createActionGroupPopup("", actionForPopup, dataContext, JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false, ActionPlaces.getPopupPlace(null))
      // A mouse click anchors the popup at the click point; keyboard activation or a null event
      // centers it on the focused component.
      if (inputEvent is MouseEvent) {
        popup.show(RelativePoint(inputEvent))
      } else {
        popup.showInFocusCenter()
      }
    }
  }
}
