/*
 * Builds the Custom Resources part of the tree. A list contributor fetches the custom resource
 * definitions and creates one child contributor per definition. It picks the namespaced or
 * cluster-wide variant from the definition's scope. Each variant gets a mapper built from its own
 * definition for the resources under it. The two descriptor classes wrap single custom resources
 * and keep the definition they came from.
 */
package com.intellij.kubernetes.view.nodes.crd

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesCustomResource
import com.intellij.kubernetes.view.mappers.KubernetesCustomResourceDefinitionMapper
import com.intellij.kubernetes.view.mappers.KubernetesCustomResourceMapper
import com.intellij.kubernetes.view.mappers.KubernetesNamespacedCustomResourceMapper
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorBase
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptor
import io.kubernetes.client.openapi.models.V1CustomResourceDefinition
import io.kubernetes.client.openapi.models.V1CustomResourceDefinitionList
import kotlinx.coroutines.CoroutineScope

/** `[Custom Resources]`: one node per definition, listing its resources. */
internal class KubernetesCustomResourceDefinitionsServiceViewContributor(apiModel: KubernetesApiModelInterface, parentCoroutineScope: CoroutineScope) :
  KubernetesCachedValueBasedServiceViewContributorBase<V1CustomResourceDefinition, V1CustomResourceDefinitionList, KubernetesCustomResourceDefinitionServiceViewContributor>(
    apiModel, parentCoroutineScope, KubernetesCustomResourceDefinitionMapper) {
  /**
   * Both the definitions list and each custom resource node show the CustomResourceDefinition
   * icon.
   */
  override val descriptorIcon get() = KubernetesIcons.CustomResourceDefinition

  /**
   * The scope is compared exactly with "Namespaced". Any other value, including "Cluster" or
   * another casing, takes the cluster-wide branch.
   */
  override fun createService(resource: V1CustomResourceDefinition): KubernetesCustomResourceDefinitionServiceViewContributor =
    if (resource.spec.scope == "Namespaced")
      /**
       * Each variant gets two mappers: one built from this definition for its custom resources,
       * and the definitions mapper passed on as `mapper`.
       */
      KubernetesCustomResourceDefinitionServiceViewContributor.Namespaced(resource, apiModel, coroutineScope, KubernetesNamespacedCustomResourceMapper(resource), mapper)
    else
      KubernetesCustomResourceDefinitionServiceViewContributor.Cluster(resource, apiModel, coroutineScope, KubernetesCustomResourceMapper(resource), mapper)
}

/** A custom resource of a cluster-wide definition. */
internal class KubernetesCustomResourceServiceViewDescriptor(
  val customResourceDefinition: V1CustomResourceDefinition,
  resource: KubernetesCustomResource, apiModel: KubernetesApiModelInterface, parentCoroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<KubernetesCustomResource, *>,
) : KubernetesResourceServiceViewDescriptor<KubernetesCustomResource>(resource, apiModel, parentCoroutineScope, mapper, KubernetesIcons.CustomResourceDefinition)

/** A custom resource of a namespaced definition. */
internal class KubernetesNamespacedCustomResourceServiceViewDescriptor(
  val customResourceDefinition: V1CustomResourceDefinition,
  resource: KubernetesCustomResource, apiModel: KubernetesApiModelInterface, parentCoroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<KubernetesCustomResource, *>,
) : KubernetesResourceServiceViewDescriptor<KubernetesCustomResource>(resource, apiModel, parentCoroutineScope, mapper, KubernetesIcons.CustomResourceDefinition)
