/*
 * Builds the pod part of the services tree. The pod descriptor is also the contributor of its
 * container children. getServices reads the pod's containers fresh on each call, but reuses and
 * refreshes a cached descriptor per container, so the nodes stay the same across updates. Pod and
 * container contents open console and shell panels, which become tabs disposed with their content.
 * A container column set fixes the rows of a container's field table. The init-container and
 * events objects let container actions also work on init containers and on a context's events.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.execution.PORT_FORWARDINGS
import com.intellij.kubernetes.view.execution.KubernetesPortForwardingService
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptorBase
import com.intellij.kubernetes.view.ui.KubernetesConsoleViewPanel
import com.intellij.kubernetes.view.ui.KubernetesPodConsolePanel
import com.intellij.kubernetes.view.ui.KubernetesPodShellPanel
import com.intellij.kubernetes.view.ui.KubernetesResourceContent
import com.intellij.kubernetes.view.ui.actions.KUBERNETES_SERVICE_CONTAINERS_LOADER
import com.intellij.kubernetes.view.ui.actions.ServiceObjectContainersLoader
import com.intellij.kubernetes.view.ui.actions.createPodActions
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1ContainerStatus
import io.kubernetes.client.openapi.models.V1ObjectMeta
import io.kubernetes.client.openapi.models.V1Pod
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope

/** The node of a pod; its children are its containers. */
class KubernetesPodServiceViewContributorDescriptor(
  resource: V1Pod,
  apiModel: KubernetesApiModelInterface,
  parentCoroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<V1Pod, *>,
) : KubernetesResourceServiceViewDescriptorBase<V1Pod, KubernetesPodContent>(resource, apiModel, parentCoroutineScope, mapper),
    ServiceViewContributor<KubernetesContainerServiceViewDescriptor> {

  /**
   * Shared across getServices calls and keyed by KubernetesContainerObject equality. Entries for
   * containers that left the pod are removed on the next call.
   */
  private val containers = ConcurrentHashMap<KubernetesContainerObject, KubernetesContainerServiceViewDescriptor>()

  /**
   * The content gets this descriptor as its parent disposable, so KubernetesResourceContent
   * registers itself to be disposed with this node.
   */
  override fun createContent(): KubernetesPodContent = KubernetesPodContent(resource, this, apiModel, mapper, toolbarActions)

  /**
   * The name is null when the pod has no metadata. The icon follows the pod's status.
   */
  override fun getPresentation(): ItemPresentation = PresentationData(resource.metadata?.name, null, getPodStatusIcon(resource), null)

  /**
   * The pod actions are added after the base class's custom actions.
   */
  override fun createAdditionalCustomActions(): DefaultActionGroup = super.createAdditionalCustomActions().apply { add(createPodActions()) }

  /**
   * The descriptor is both the contributor and its own view descriptor.
   */
  override fun getViewDescriptor(project: Project): ServiceViewDescriptor = this

  /**
   * Runs in three steps: read the containers for the current context, drop the cached descriptors
   * that are gone, then reuse or create one descriptor per container, in the pod's order.
   */
  override fun getServices(project: Project): List<KubernetesContainerServiceViewDescriptor> {
    val current = getPodContainers(apiModel.currentContextObject, resource)
    // The stale keys are collected with filter before any removal, so the map is not changed while
    // its key view is being walked.
    containers.keys.filter { it !in current }.forEach { containers.remove(it) }
    // compute either refreshes an existing descriptor with the new container data or creates a new
    // one. The lambda never returns null, so the !! always holds.
    return current.map { container ->
      containers.compute(container) { _, existing ->
        existing?.also { it.refresh(container) } ?: KubernetesContainerServiceViewDescriptor(container, apiModel, this)
      }!!
    }
  }

  /**
   * Each container descriptor serves as its own view descriptor.
   */
  override fun getServiceDescriptor(project: Project, service: KubernetesContainerServiceViewDescriptor): ServiceViewDescriptor = service

  /**
   * The base data is added first. Then come a container loader and the pod's port forwardings.
   */
  override fun uiDataSnapshot(sink: DataSink) {
    super.uiDataSnapshot(sink)
    // The loader reads the containers only when it is called, using the context that is current
    // then, not the one at snapshot time.
    sink[KUBERNETES_SERVICE_CONTAINERS_LOADER] = object : ServiceObjectContainersLoader {
      override suspend fun getContainers(): List<KubernetesContainerObject> = getPodContainers(apiModel.currentContextObject, resource)
    }
    // Port forwardings, by contrast, are read once, at snapshot time.
    sink[PORT_FORWARDINGS] = KubernetesPortForwardingService.getInstance().getPortForwardings(apiModel, resource)
  }
}

/** A pod's fields, and the consoles opened in its containers. */
class KubernetesPodContent(pod: V1Pod, parentDisposable: Disposable, apiModel: KubernetesApiModelInterface,
                           mapper: KubernetesResourceMapper<V1Pod, *>, actions: ActionGroup?) :
  KubernetesResourceContent<V1Pod>(pod, parentDisposable, apiModel, mapper, actions) {

  /**
   * The panel is added as a tab of this pod's content. addConsole ties its disposal to the
   * content, so closing the pod node closes the panel.
   */
  fun createConsolePanel(container: KubernetesContainerObject): KubernetesPodConsolePanel =
    KubernetesPodConsolePanel(container, this, apiModel.project).also { addConsole(it) }

  /**
   * A shell panel is handled like the console panel: it is added as a tab and disposed with this
   * content.
   */
  fun createShellPanel(container: KubernetesContainerObject): KubernetesPodShellPanel =
    KubernetesPodShellPanel(container, this, apiModel.project).also { addConsole(it) }
}

/** A container's fields, and the consoles opened in it. */
class KubernetesContainerContent(
  resource: KubernetesContainerObject,
  apiModel: KubernetesApiModelInterface,
  parentDisposable: Disposable,
  actions: ActionGroup?,
) : KubernetesResourceContent<KubernetesContainerObject>(resource, parentDisposable, apiModel, KubernetesContainerColumns, actions) {

  /**
   * These are the same panels as the pod content's, but their tabs go into this container node's
   * content.
   */
  fun createConsolePanel(container: KubernetesContainerObject): KubernetesPodConsolePanel =
    KubernetesPodConsolePanel(container, this, apiModel.project).also { addConsole(it) }

  fun createShellPanel(container: KubernetesContainerObject): KubernetesPodShellPanel =
    KubernetesPodShellPanel(container, this, apiModel.project).also { addConsole(it) }
}

/** The columns of a container's table. */
internal object KubernetesContainerColumns : com.intellij.kubernetes.view.mappers.KubernetesColumnDescriptorsProvider<KubernetesContainerObject> {
  /**
   * The list order is the row order of a container's field table, because
   * KubernetesResourceContent shows one row per column descriptor.
   */
  override fun getColumnDescriptorsForMultilineTable(apiModel: KubernetesApiModelInterface) = listOf(
    addNameField(), addImageField(), addRestartCountField(), addReadyStatusField(), addHealthCheckField(), addStatusField(), addAgeField(),
    addContainerIDField(), addStartedField(), addRunningField())
}

/** An init container of a pod: it ran, and ended, before the pod's containers started. */
internal class KubernetesInitContainerObjectImpl(container: V1Container, containerStatus: V1ContainerStatus, parentPod: V1Pod, context: Context) :
  KubernetesContainerObjectImpl(container, containerStatus, parentPod, context) {
  companion object {
    /**
     * Finds the first init container and the first init status with this name. Either one missing
     * returns null, so a container whose status has not been reported yet yields no object.
     */
    fun createInitContainerObject(context: Context, pod: V1Pod, containerName: String): KubernetesContainerObject? {
      val container = pod.spec?.initContainers?.find { it.name == containerName } ?: return null
      val status = pod.status?.initContainerStatuses?.find { it.name == containerName } ?: return null
      return KubernetesInitContainerObjectImpl(container, status, pod, context)
    }
  }
}

/**
 * The events of a cluster, standing where a container stands for the log actions: the event log of
 * the context. It belongs to no pod; its pod is an empty one named after the context.
 */
class KubernetesEventContainerObject(override val context: Context) : KubernetesContainerObject() {
  /**
   * "events" is this object's container name. Its metadata name comes from the context, set on
   * parentPod below.
   */
  override val name: String get() = "events"
  override val image: String? get() = null
  /**
   * Reports itself ready, started and running, with no restarts, and with no image, id, spec or
   * status.
   */
  override val isReady: Boolean get() = true
  override val started: Boolean get() = true
  override val isRunning: Boolean get() = true
  override val containerId: String? get() = null
  override val restartCount: Int get() = 0
  /**
   * Built once per object: an otherwise empty pod whose only field is a metadata name equal to the
   * context's name.
   */
  override val parentPod: V1Pod = V1Pod().metadata(V1ObjectMeta().name(context.name))
  override val containerSpec: V1Container? get() = null
  override val containerStatus: V1ContainerStatus? get() = null
  /**
   * Returns parentPod's metadata, so the object's metadata name is the context name.
   */
  override fun getMetadata(): V1ObjectMeta? = parentPod.metadata
  override fun getApiVersion(): String = "v1"
  /**
   * Kind "Event" with apiVersion "v1" identifies this object as core events rather than a pod's
   * container.
   */
  override fun getKind(): String = "Event"
}
