/*
 * Declares the service-view contributors for the cluster's configuration kinds: namespaces, nodes,
 * cluster roles, roles, config maps and secrets. The first four only pick a resource type, its
 * list type, a mapper and an icon, and hand them to a shared base class. Config maps have a list
 * contributor whose createService builds one child contributor per config map. Each config map
 * child, like the secret contributor, supplies its key/value pairs through entries to a shared
 * key-value base, which turns them into child nodes.
 */
package com.intellij.kubernetes.view.nodes.configuration

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.mappers.KubernetesClusterRoleMapper
import com.intellij.kubernetes.view.mappers.KubernetesConfigMapMapper
import com.intellij.kubernetes.view.mappers.KubernetesNamespaceMapper
import com.intellij.kubernetes.view.mappers.KubernetesNodeMapper
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.mappers.KubernetesRoleMapper
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorBasedWithFindUsages
import com.intellij.kubernetes.view.nodes.KubernetesNamespacedKeyValueResourceServiceViewContributor
import com.intellij.kubernetes.view.nodes.KubernetesResourcesServiceViewContributor
import io.kubernetes.client.openapi.models.*
import kotlinx.coroutines.CoroutineScope

/**
 * Namespaces use the generic done-mark icon, while the other kinds in this file use the
 * Configuration icon.
 */
internal class KubernetesNamespacesServiceViewContributor(apiModel: KubernetesApiModelInterface, parentCoroutineScope: CoroutineScope) :
  KubernetesResourcesServiceViewContributor<V1Namespace, V1NamespaceList>(apiModel, parentCoroutineScope, KubernetesNamespaceMapper, AllIcons.Nodes.DoneMark)

internal class KubernetesNodesServiceViewContributor(apiModel: KubernetesApiModelInterface, parentCoroutineScope: CoroutineScope) :
  KubernetesResourcesServiceViewContributor<V1Node, V1NodeList>(apiModel, parentCoroutineScope, KubernetesNodeMapper, KubernetesIcons.Configuration)

internal class KubernetesClusterRolesServiceViewContributor(apiModel: KubernetesApiModelInterface, parentCoroutineScope: CoroutineScope) :
  KubernetesResourcesServiceViewContributor<V1ClusterRole, V1ClusterRoleList>(apiModel, parentCoroutineScope, KubernetesClusterRoleMapper, KubernetesIcons.Configuration)

internal class KubernetesRolesServiceViewContributor(apiModel: KubernetesApiModelInterface, parentCoroutineScope: CoroutineScope) :
  KubernetesResourcesServiceViewContributor<V1Role, V1RoleList>(apiModel, parentCoroutineScope, KubernetesRoleMapper, KubernetesIcons.Configuration)

/**
 * Unlike the four simple contributors, this one builds a child contributor for each config map
 * instead of only mapping rows.
 */
internal class KubernetesConfigMapsServiceViewContributor(apiModel: KubernetesApiModelInterface, parentCoroutineScope: CoroutineScope) :
  KubernetesCachedValueBasedServiceViewContributorBasedWithFindUsages<V1ConfigMap, V1ConfigMapList, KubernetesConfigMapServiceViewContributor>(
    apiModel, parentCoroutineScope, KubernetesConfigMapMapper) {
  override val descriptorIcon get() = KubernetesIcons.Configuration
  // Each child gets this contributor's apiModel, coroutineScope and mapper, so it runs in this
  // contributor's scope and uses the same columns.
  override fun createService(resource: V1ConfigMap) = KubernetesConfigMapServiceViewContributor(resource, apiModel, coroutineScope, mapper)
}

/** A config map: one child per key, binary keys by their size. */
internal class KubernetesConfigMapServiceViewContributor(
  resource: V1ConfigMap, apiModel: KubernetesApiModelInterface, parentCoroutineScope: CoroutineScope, mapper: KubernetesResourceMapper<V1ConfigMap, *>,
) : KubernetesNamespacedKeyValueResourceServiceViewContributor<V1ConfigMap>(resource, apiModel, parentCoroutineScope, mapper, KubernetesIcons.Configuration) {
  /**
   * A null data or binaryData map counts as empty, and binary values show only their length.
   * Example: data {a: "x"} and binaryData {b: 3-byte array} give {a: "x", b: "3 bytes"}. Because
   * the maps are joined with +, a key present in both shows the binary size.
   */
  override fun entries(resource: V1ConfigMap): Map<String, String?> =
    resource.data.orEmpty() + resource.binaryData.orEmpty().mapValues { "${it.value.size} bytes" }
}

/** A secret: one child per key, with its decoded value. */
internal class KubernetesSecretServiceViewContributor(
  resource: V1Secret, apiModel: KubernetesApiModelInterface, parentCoroutineScope: CoroutineScope, mapper: KubernetesResourceMapper<V1Secret, *>,
) : KubernetesNamespacedKeyValueResourceServiceViewContributor<V1Secret>(resource, apiModel, parentCoroutineScope, mapper, AllIcons.Ide.Readonly) {
  /**
   * Each value's bytes are read as UTF-8 text, and bytes that are not valid UTF-8 become
   * replacement characters. A secret with no data map shows no children.
   */
  override fun entries(resource: V1Secret): Map<String, String?> = resource.data.orEmpty().mapValues { String(it.value, Charsets.UTF_8) }
  /**
   * Secret nodes take their actions from the group registered under this id, not from the base's
   * group.
   */
  override val actionsGroupId: String get() = "Kubernetes.SecretActions"
}
