/*
 * Builds the virtual Configuration node of the Kubernetes services view, shown with a localized
 * name and the Configuration icon and no tooltip text. Its children are six resource-list
 * contributors for namespaces, nodes, cluster roles, roles, config maps and secrets. They are
 * created lazily from the shared API model and this node's inherited coroutine scope. Each one is
 * registered with the Disposer under this node, so disposing the node disposes them as well.
 */
package com.intellij.kubernetes.view.nodes.configuration

import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributor
import com.intellij.kubernetes.view.nodes.KubernetesNavigatableServiceViewContributor
import com.intellij.kubernetes.view.nodes.KubernetesVirtualNodeServiceViewContributor
import com.intellij.openapi.util.Disposer
import com.intellij.util.concurrency.SynchronizedClearableLazy
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.CoroutineScope

/**
 * `[Configuration]` node
 */
internal class KubernetesConfigurationServiceViewContributor(
  apiModel: KubernetesApiModelInterface,
  parentCoroutineScope: CoroutineScope
) : KubernetesVirtualNodeServiceViewContributor<KubernetesNavigatableServiceViewContributor<*>>(
  "configuration",
  apiModel,
  parentCoroutineScope) {

  override val presentation = PresentationData(
    KubernetesBundle.message("KubernetesConfigurationServiceViewContributor.descriptorName"),
    null,
    KubernetesIcons.Configuration,
    null);

  /**
   * The list is built on first access under a lock and then reused; if the lazy value is cleared,
   * the next access creates and registers a new set of six contributors.
   */
  override val services: SynchronizedClearableLazy<out List<KubernetesCachedValueBasedServiceViewContributor<out KubernetesObject, out KubernetesListObject, *>>> = SynchronizedClearableLazy {
    // Children get the inherited coroutineScope, not parentCoroutineScope, so their coroutines are
    // tied to this node's scope.
    listOf(
      KubernetesNamespacesServiceViewContributor(apiModel, coroutineScope),
      KubernetesNodesServiceViewContributor(apiModel, coroutineScope),
      KubernetesClusterRolesServiceViewContributor(apiModel, coroutineScope),
      KubernetesRolesServiceViewContributor(apiModel, coroutineScope),
      KubernetesConfigMapsServiceViewContributor(apiModel, coroutineScope),
      KubernetesSecretsServiceViewContributor(apiModel, coroutineScope),
    ).onEach { Disposer.register(this, it) }
  }
}
