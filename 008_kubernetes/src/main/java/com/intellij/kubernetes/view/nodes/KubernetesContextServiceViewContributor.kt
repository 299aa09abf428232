/*
 * Builds the tree node for the model's current context and its group nodes below it. The child
 * contributors are created once, on the first `getServices`, and all share this node's coroutine
 * scope. They are registered with the disposer under this node, so disposing the context disposes
 * them. Two collectors started in `init` redraw the node when the cluster status or the namespace
 * changes. The node's presentation reads the current context, namespace and status anew on each
 * call. The workloads group holds the deployments and pods contributors, and the services kind is
 * a flat list of plain resource nodes.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KUBERNETES_API_MODEL
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.telepresence.TelepresenceModel
import com.intellij.kubernetes.telepresence.serviceView.TelepresenceServiceViewContributor
import com.intellij.kubernetes.view.mappers.KubernetesDeploymentMapper
import com.intellij.kubernetes.view.mappers.KubernetesPodMapper
import com.intellij.kubernetes.view.mappers.KubernetesServiceMapper
import com.intellij.kubernetes.view.nodes.configuration.KubernetesConfigurationServiceViewContributor
import com.intellij.kubernetes.view.nodes.crd.KubernetesCustomResourceDefinitionsServiceViewContributor
import com.intellij.kubernetes.view.nodes.event.KubernetesEventsServiceViewContributor
import com.intellij.kubernetes.view.nodes.workloads.KubernetesDeploymentServiceViewDescriptor
import com.intellij.kubernetes.view.nodes.workloads.KubernetesPodServiceViewContributorDescriptor
import com.intellij.kubernetes.view.ui.actions.KUBERNETES_REFRESH_RESOURCE_LAMBDA
import com.intellij.kubernetes.view.ui.actions.KubernetesRefreshableModelCall
import com.intellij.kubernetes.view.ui.actions.createClusterCommonActionsForPopup
import com.intellij.kubernetes.view.ui.actions.createClusterNodeActionsForToolbar
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.concurrency.SynchronizedClearableLazy
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1DeploymentList
import io.kubernetes.client.openapi.models.V1Pod
import io.kubernetes.client.openapi.models.V1PodList
import io.kubernetes.client.openapi.models.V1Service
import io.kubernetes.client.openapi.models.V1ServiceList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The node of one cluster context: its workloads, services, configuration, custom resources and events. */
class KubernetesContextServiceViewContributor(apiModel: KubernetesApiModelInterface, parentCoroutineScope: CoroutineScope) :
  KubernetesServiceViewContributorBase<ServiceViewContributor<*>>("context.${apiModel.currentContext}", apiModel, parentCoroutineScope),
  KubernetesServiceViewContributorBased<ServiceViewContributor<*>> {

  /**
   * Built once and then reused by every `getServices`. Each child is cast to `Disposable` and
   * registered under this node, which ties its lifetime to the context node's.
   */
  private val children = SynchronizedClearableLazy {
    // The child nodes are returned in this list's order. The Telepresence node is appended last,
    // and only when `TelepresenceModel.isEnabled()` is true at the time the list is built.
    listOf<ServiceViewContributor<*>>(
      KubernetesWorkloadsServiceViewContributor(apiModel, coroutineScope),
      KubernetesServicesServiceViewContributor(apiModel, coroutineScope),
      KubernetesConfigurationServiceViewContributor(apiModel, coroutineScope),
      KubernetesCustomResourceDefinitionsServiceViewContributor(apiModel, coroutineScope),
      KubernetesEventsServiceViewContributor(apiModel, coroutineScope),
    ).plus(listOfNotNull(if (TelepresenceModel.isEnabled()) TelepresenceServiceViewContributor(apiModel, coroutineScope) else null)).onEach { Disposer.register(this, it as com.intellij.openapi.Disposable) }
  }

  /**
   * Both collectors run in this node's coroutine scope and stop when that scope is cancelled.
   */
  init {
    // The node shows the connection state and the namespace, so both redraw it.
    coroutineScope.launch { apiModel.clusterStatus.collect { fireKubernetesServiceChanged(apiModel.project, com.intellij.execution.services.ServiceEventListener.EventType.SERVICE_CHANGED, this@KubernetesContextServiceViewContributor) } }
    // A namespace change fires a structure change rather than a plain redraw, so the subtree below
    // the context is refreshed too.
    coroutineScope.launch { apiModel.getNamespaceChangedFlow().collect { fireKubernetesServiceChanged(apiModel.project, com.intellij.execution.services.ServiceEventListener.EventType.SERVICE_STRUCTURE_CHANGED, this@KubernetesContextServiceViewContributor) } }
  }

  /**
   * Returns the same list instance on every call after the first.
   */
  override fun getServices(project: Project): List<ServiceViewContributor<*>> = children.value

  /**
   * The descriptor object is created once. Its `getPresentation` builds a fresh `PresentationData`
   * on each call, so the text and tooltip follow the model.
   */
  private val viewDescriptor by lazy {
    object : SimpleServiceViewDescriptor(apiModel.currentContext, KubernetesIcons.Kubernetes_Y), UiDataProvider {
      override fun getPresentation(): ItemPresentation = PresentationData().apply {
        setIcon(KubernetesIcons.Kubernetes_Y)
        addText(apiModel.currentContext, SimpleTextAttributes.REGULAR_ATTRIBUTES)
        // The namespace is appended in gray after two spaces, as a bundle message that receives
        // the namespace as its argument.
        addText("  " + KubernetesBundle.message("KubernetesContextServiceViewContributor.namespace", apiModel.namespace), SimpleTextAttributes.GRAY_ATTRIBUTES)
        // The tooltip is the text form of the current cluster status value.
        setTooltip(apiModel.clusterStatus.value.toString())
      }

      override fun getToolbarActions(): ActionGroup = createClusterNodeActionsForToolbar()
      override fun getPopupActions(): ActionGroup = createClusterCommonActionsForPopup()

      /**
       * Actions on this node receive the model and a refresh lambda that schedules a refresh of
       * the whole model.
       */
      override fun uiDataSnapshot(sink: DataSink) {
        sink[KUBERNETES_API_MODEL] = apiModel
        sink[KUBERNETES_REFRESH_RESOURCE_LAMBDA] = KubernetesRefreshableModelCall { apiModel.scheduleRefresh() }
      }
    }
  }

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor = viewDescriptor
}

/** `[Workloads]`: deployments and pods. */
internal class KubernetesWorkloadsServiceViewContributor(apiModel: KubernetesApiModelInterface, parentCoroutineScope: CoroutineScope) :
  KubernetesVirtualNodeServiceViewContributorOfKubernetesCachedValueBasedServiceViewContributors("workloads", apiModel, parentCoroutineScope) {

  /**
   * The group's label comes from the bundle and its icon is `Workloads`.
   */
  override val presentation = PresentationData(KubernetesBundle.message("KubernetesWorkloadsServiceViewContributor.descriptorName"), null, KubernetesIcons.Workloads, null)

  /**
   * Deployments first, then pods. Each is registered under this group for disposal and shares the
   * group's coroutine scope.
   */
  override val services = SynchronizedClearableLazy {
    listOf<KubernetesCachedValueBasedServiceViewContributorBase<*, *, *>>(
      KubernetesDeploymentsServiceViewContributor(apiModel, coroutineScope),
      KubernetesPodsServiceViewContributor(apiModel, coroutineScope),
    ).onEach { Disposer.register(this, it) }
  }
}

internal class KubernetesDeploymentsServiceViewContributor(apiModel: KubernetesApiModelInterface, parentCoroutineScope: CoroutineScope) :
  KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1Deployment, V1DeploymentList, KubernetesDeploymentServiceViewDescriptor>(
    apiModel, parentCoroutineScope, KubernetesDeploymentMapper) {
  override val descriptorIcon get() = KubernetesIcons.Deployment
  /**
   * Each deployment gets its own descriptor, which receives this contributor's scope and its
   * deployment mapper.
   */
  override fun createService(resource: V1Deployment) = KubernetesDeploymentServiceViewDescriptor(resource, apiModel, coroutineScope, mapper)
}

internal class KubernetesPodsServiceViewContributor(apiModel: KubernetesApiModelInterface, parentCoroutineScope: CoroutineScope) :
  KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1Pod, V1PodList, KubernetesPodServiceViewContributorDescriptor>(
    apiModel, parentCoroutineScope, KubernetesPodMapper) {
  override val descriptorIcon get() = KubernetesIcons.Pod
  /**
   * Each pod gets its own contributor-descriptor, which receives this contributor's scope and its
   * pod mapper.
   */
  override fun createService(resource: V1Pod) = KubernetesPodServiceViewContributorDescriptor(resource, apiModel, coroutineScope, mapper)
}

/**
 * The services kind uses the `Service` icon both for the group node and for each service's node.
 */
internal class KubernetesServicesServiceViewContributor(apiModel: KubernetesApiModelInterface, parentCoroutineScope: CoroutineScope) :
  KubernetesResourcesServiceViewContributor<V1Service, V1ServiceList>(apiModel, parentCoroutineScope, KubernetesServiceMapper, KubernetesIcons.Service, KubernetesIcons.Service)
