/*
 * Supplies the Kubernetes Events node of the services view, built on a cached-value contributor
 * base that maps each CoreV1Event through KubernetesEventMapper. It lists no child services. It
 * wraps the base descriptor so the node can feed data to actions. When the setting to open event
 * logs in the editor is on, the wrapper replaces the node's content with a notice and opens the
 * logs in an editor whenever the node is selected or double-clicked. Navigation to any event only
 * selects this node.
 */
package com.intellij.kubernetes.view.nodes.event

import com.intellij.execution.services.ServiceEventListener.EventType.SERVICE_CHANGED
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KUBERNETES_API_MODEL
import com.intellij.kubernetes.splitApi.RemoteLogsApi
import com.intellij.kubernetes.view.mappers.KubernetesEventMapper
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorBase
import com.intellij.kubernetes.view.nodes.selectKubernetesService
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.nodes.workloads.KubernetesEventContainerObject
import com.intellij.kubernetes.view.ui.actions.KUBERNETES_SERVICE_CONTAINERS_LOADER
import com.intellij.kubernetes.view.ui.actions.ServiceObjectContainersLoader
import com.intellij.kubernetes.view.settings.KubernetesLogsSettings
import com.intellij.kubernetes.view.ui.settings.KubernetesViewConfigurableInterface
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.ui.LayeredIcon
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import io.kubernetes.client.openapi.models.CoreV1Event
import io.kubernetes.client.openapi.models.CoreV1EventList
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class KubernetesEventsServiceViewContributor(apiModel: KubernetesApiModelInterface, parentCoroutineScope: CoroutineScope) :
  KubernetesCachedValueBasedServiceViewContributorBase<CoreV1Event, CoreV1EventList, CoreV1Event>(
    apiModel,
    parentCoroutineScope,
    KubernetesEventMapper
  ) {

  override val descriptorIcon: Icon
    get() = KubernetesIcons.Events
  override val descriptorFailedIcon: Icon
    get() = EventsFailed

  /**
   * Each event acts as its own service object, unchanged.
   */
  override fun createService(resource: CoreV1Event): CoreV1Event = resource

  /**
   * Every refresh reports SERVICE_CHANGED, whether or not loading is still in progress.
   */
  override fun getRefreshViewEventType(inProgress: Boolean) = SERVICE_CHANGED

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor {
    val realDescriptor = super.getViewDescriptor(project)

    // Delegation forwards every descriptor member not overridden here to realDescriptor, so only
    // data, content and selection handling change.
    return object : ServiceViewDescriptor by realDescriptor, UiDataProvider {

      override fun uiDataSnapshot(sink: DataSink) {
        // The loader always yields one container, built from the API model's current context, so
        // container-based actions act on that context's events.
        sink[KUBERNETES_SERVICE_CONTAINERS_LOADER] = object : ServiceObjectContainersLoader {
          override suspend fun getContainers(): List<KubernetesContainerObject> =
            listOf(KubernetesEventContainerObject(apiModel.currentContextObject))
        }
        sink[KUBERNETES_API_MODEL] = apiModel
      }

      override fun getContentComponent(): JComponent {
        // The setting is read on every call, so toggling it takes effect the next time the content
        // is built.
        return if (KubernetesLogsSettings.getInstance().openEventLogsInEditor) {
          JPanel(GridBagLayout()).also {
            val constraints = GridBagConstraints().apply {
              gridx = 0
              // RELATIVE with a fixed column places each added component on the next row, stacking
              // the label above the link.
              gridy = GridBagConstraints.RELATIVE
              insets = JBUI.insets(5)
              anchor = GridBagConstraints.CENTER
            }
            val label = JBLabel(KubernetesBundle.message("k8s.logs.label.events.are.displayed.in.editor"))
            val settingsLink = ActionLink(KubernetesBundle.message("configure.in.settings")) {
              ShowSettingsUtil.getInstance().showSettingsDialog(apiModel.project, KubernetesViewConfigurableInterface::class.java)
            }
            it.add(label, constraints)
            it.add(settingsLink, constraints)
          }
        }
        else realDescriptor.contentComponent
      }

      // The editor is opened before the base descriptor handles the selection.
      override fun onNodeSelected(selectedServices: List<Any>) {
        openEventsInEditorIfNecessary()
        realDescriptor.onNodeSelected(selectedServices)
      }

      override fun handleDoubleClick(event: MouseEvent): Boolean {
        openEventsInEditorIfNecessary()
        // The base descriptor's result is returned unchanged, so opening the editor does not
        // itself consume the double click.
        return realDescriptor.handleDoubleClick(event)
      }

      // Does nothing when the setting is off. Otherwise it launches on the logs coroutine scope,
      // so the caller is not blocked. It gives up with a warning when RemoteLogsApi.getInstance()
      // returns null.
      private fun openEventsInEditorIfNecessary() {
        if (KubernetesLogsSettings.getInstance().openEventLogsInEditor) {
          val koroutineScope = KubernetesLogsCoroutineScopeProvider.getInstance(project).coroutineScope
          koroutineScope.launch {
            val remoteLogsApi = RemoteLogsApi.getInstance() ?: run {
              logger<CoroutineScope>().warn("Kubernetes remote logs api is not available in current IDE mode")
              return@launch
            }
            // openLogs is switched onto the EDT; only the API lookup runs on the scope's own
            // dispatcher.
            withContext(Dispatchers.EDT) {
              remoteLogsApi.openLogs(apiModel)
            }
          }
        }
      }
    }
  }

  /**
   * No child services are listed under this node.
   */
  override fun getServices(project: Project): List<CoreV1Event> = emptyList()

  /**
   * Any call throws, since getServices offers no event for which a descriptor could be requested.
   */
  override fun getServiceDescriptor(project: Project, service: CoreV1Event) = throw IllegalStateException("Unexpected behavior")

  /**
   * Reports success after selecting this contributor's node, whatever the navigation data points
   * to.
   */
  override suspend fun performNavigate(navigationData: KubernetesResourceNavigationData): Boolean {
    // let's navigate at least to the parent Kubernetes node
    selectKubernetesService(project, this)

    return true
  }

  private companion object {
    /**
     * Overlays the error mark on the events icon, for use when loading fails.
     */
    private val EventsFailed = LayeredIcon.layeredIcon { arrayOf(KubernetesIcons.Events, AllIcons.Nodes.ErrorMark) }
  }

}
