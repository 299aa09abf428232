/*
 * Service-view node for a single container. It keeps the current container object in an
 * AtomicReference, builds the node's label and icon, lazily creates the content panel, and exposes
 * the container action group and data for actions. refresh stores the new object first, then
 * rebuilds the presentation and forwards the object to the content panel. That call forces the
 * panel into existence if it did not exist yet.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KUBERNETES_API_MODEL
import com.intellij.kubernetes.util.HealthStatus
import com.intellij.kubernetes.view.KubernetesRefreshable
import com.intellij.kubernetes.view.ui.actions.KUBERNETES_SERVICE_CONTAINERS_LOADER
import com.intellij.kubernetes.view.ui.actions.ServiceObjectContainersLoader
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.ui.LayeredIcon

import java.util.concurrent.atomic.AtomicReference

import javax.swing.Icon
import javax.swing.JComponent

class KubernetesContainerServiceViewDescriptor(
  resourceContainer: KubernetesContainerObject,
  val apiModel: KubernetesApiModelInterface,
  parentDisposable: Disposable
) : SimpleServiceViewDescriptor(resourceContainer.name, null),
    KubernetesRefreshable<KubernetesContainerObject>,
    UiDataProvider {

  /**
   * Everything that reads resource, including the content factory and the data-snapshot loader,
   * sees whichever object the last refresh stored.
   */
  private val currentContainer = AtomicReference(resourceContainer)
  
  val resource: KubernetesContainerObject
    get() = currentContainer.get()

  /**
   * Created on first access from getContentComponent or refresh, using the resource current at
   * that moment.
   */
  val content: KubernetesContainerContent by lazy {
    KubernetesContainerContent(resource, apiModel, parentDisposable, containerActions)
  }

  override fun getContentComponent(): JComponent? {
    return content.component
  }

  /**
   * Placeholder without an icon; the init block replaces it once the icon can be computed.
   */
  private var _presentation : ItemPresentation = PresentationData(
    resource.name,
    null as String?,
    null as Icon?,
    null as TextAttributesKey?
  )
  
  /**
   * Runs after the property initializers above, so it overwrites the placeholder presentation with
   * one that carries the status icon.
   */
  init {
    val finalIcon = computeIcon(resource)
    _presentation = PresentationData(resource.name, null, finalIcon, null)
  }

  override fun getPresentation(): ItemPresentation {
    return _presentation
  }

  /**
   * The reference is set before the content is touched, so a panel created lazily here is built
   * from the new object and then refreshed with it.
   */
  override fun refresh(resource: KubernetesContainerObject) {
    currentContainer.set(resource)
    
    val finalIcon = computeIcon(resource)
    _presentation = PresentationData(resource.name, null, finalIcon, null)
    
    content.refresh(resource)
  }
  
  /**
   * Ephemeral containers get their own running or stopped icon. Init containers get the running or
   * stopped icon with a process mark on top. All others get the plain running or stopped icon. An
   * unhealthy status then adds a warning mark, so a running, unhealthy init container shows three
   * layers.
   */
  private fun computeIcon(resource: KubernetesContainerObject): Icon {
    // Lazy, so it is evaluated only by the init and default branches.
    val statusIcon by lazy {
      if (resource.isRunning) KubernetesIcons.SingleRunningContainer else KubernetesIcons.SingleStoppedContainer
    }
    val baseIcon = when (resource) {
      is KubernetesEphemeralContainerObjectImpl ->
        if (this@KubernetesContainerServiceViewDescriptor.resource.isRunning) KubernetesIcons.EphemeralContainer else KubernetesIcons.EphemeralStoppedContainer
      is KubernetesInitContainerObjectImpl ->
        LayeredIcon.layeredIcon { arrayOf(statusIcon, AllIcons.Nodes.ProcessMark) }
      else -> {
        statusIcon
      }
    }
    val healthStatus = resource.healthCheckStatus
    return when (healthStatus) {
      // Only UNHEALTHY adds an overlay; every other health status keeps the base icon.
      HealthStatus.UNHEALTHY -> LayeredIcon.layeredIcon { arrayOf(baseIcon, AllIcons.Nodes.WarningMark) }
      else -> baseIcon
    }
  }

  override fun getPopupActions(): ActionGroup {
    return containerActions
  }

  override fun getToolbarActions(): ActionGroup? {
    return containerActions
  }

  /**
   * Looked up through ActionManager on each access. The cast throws if the action registered under
   * that id is not an ActionGroup.
   */
  private val containerActions: ActionGroup
    get() {
      val actionManager = ActionManager.getInstance()
      return actionManager.getAction("Kubernetes.ContainerActions") as ActionGroup
    }

  override fun uiDataSnapshot(sink: DataSink) {
    // Provide the container loader
    sink.set(KUBERNETES_SERVICE_CONTAINERS_LOADER, object : ServiceObjectContainersLoader {
      // Reads resource when called, not when the snapshot was taken, so it returns the latest
      // refreshed container as a single-element list.
      override suspend fun getContainers(): List<KubernetesContainerObject> {
        return listOf(resource)
      }
    })
    
    // Provide the API model
    sink.set(KUBERNETES_API_MODEL, apiModel)
  }
}
