/*
 * Provides the Secrets virtual node under Configuration. KubernetesSecretMapper turns secrets and
 * secret lists into view data, and each V1Secret the base class supplies becomes its own
 * KubernetesSecretServiceViewContributor child. The node shows a read-only icon and offers the
 * registered secret-creation action in its custom actions group.
 */
package com.intellij.kubernetes.view.nodes.configuration

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.mappers.KubernetesSecretMapper
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorBasedWithFindUsages
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import io.kubernetes.client.openapi.models.V1Secret
import io.kubernetes.client.openapi.models.V1SecretList
import kotlinx.coroutines.CoroutineScope

/**
 * `[Configuration]`->`[Secrets]` virtual node
 */
internal class KubernetesSecretsServiceViewContributor(
  apiModel: KubernetesApiModelInterface,
  parentCoroutineScope: CoroutineScope
) : KubernetesCachedValueBasedServiceViewContributorBasedWithFindUsages<V1Secret, V1SecretList, KubernetesSecretServiceViewContributor>(
  apiModel,
  parentCoroutineScope,
  KubernetesSecretMapper) {

  /**
   * The read-only icon is used for the node itself, not for the individual secret children.
   */
  override val descriptorIcon = AllIcons.Ide.Readonly;

  /**
   * Each child shares this node's API model, inherited coroutine scope and mapper, so a single
   * secret is read and shown the same way as the list.
   */
  override fun createService(resource: V1Secret) =
    KubernetesSecretServiceViewContributor(resource, apiModel, coroutineScope, mapper)

  /**
   * Looks the action up by its registered id each time the group is built, so the group always
   * holds the action currently registered under that id.
   */
  override fun createCustomActions(): DefaultActionGroup {
    return DefaultActionGroup(
      ActionManager.getInstance().getAction("Kubernetes.CreateNewSecret")
    )
  }
}
