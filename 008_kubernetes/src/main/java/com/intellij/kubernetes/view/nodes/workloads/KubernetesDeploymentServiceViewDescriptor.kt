/*
 * Describes a Kubernetes Deployment node for a service view. It passes its constructor arguments
 * straight to the shared resource base along with the Deployment icon. It builds the deployment
 * content panel, adds deployment-specific actions to the inherited custom actions, and publishes a
 * container loader for this deployment into the UI data snapshot.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptorBase
import com.intellij.kubernetes.view.ui.KubernetesDeploymentContent
import com.intellij.kubernetes.view.ui.actions.createDeploymentActions
import com.intellij.kubernetes.view.ui.actions.KUBERNETES_SERVICE_CONTAINERS_LOADER
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DefaultActionGroup
import io.kubernetes.client.openapi.models.V1Deployment
import kotlinx.coroutines.CoroutineScope

internal class KubernetesDeploymentServiceViewDescriptor(
  resource: V1Deployment,
  apiModel: KubernetesApiModelInterface,
  parentCoroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<V1Deployment, *>
) : KubernetesResourceServiceViewDescriptorBase<V1Deployment, KubernetesDeploymentContent>(resource, apiModel, parentCoroutineScope, mapper, KubernetesIcons.Deployment) {

  override fun createContent(): KubernetesDeploymentContent {
    // The panel gets this descriptor and the inherited toolbarActions, so it shows the same
    // toolbar the descriptor defines.
    return KubernetesDeploymentContent(resource, this, apiModel, mapper, toolbarActions)
  }

  override fun createAdditionalCustomActions(): DefaultActionGroup {
    return super.createAdditionalCustomActions().apply {
      add(createDeploymentActions())
      // This action is fetched from ActionManager by its registered ID, not built here.
      add(ActionManager.getInstance().getAction("Telepresence.CreateInterception"))
    }
  }

  override fun uiDataSnapshot(sink: DataSink) {
    // The base entries are written first and this override only adds one key, so data the base
    // provides stays available.
    super.uiDataSnapshot(sink)
    // A new loader is created on every snapshot, so container actions always load containers for
    // the deployment this node currently holds.
    sink[KUBERNETES_SERVICE_CONTAINERS_LOADER] = DeploymentObjectContainersLoader(apiModel, resource)
  }
}
