/*
 * Describes each kind of cluster object as one descriptor holding its REST collection, its scope
 * and the client classes used to read one object or a list of them. The built-in kinds are
 * singleton objects, so they compare by identity. A custom kind is built from a
 * CustomResourceDefinition and compares by its collection path instead. `collectionPath` joins the
 * group/version, the optional namespace and the plural into a URL path. The two classes at the end
 * give custom objects and their lists the common fields the client interfaces ask for.
 */
package com.intellij.kubernetes.api

import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.*
import kotlin.reflect.KClass

/**
 * A kind of cluster object: its REST collection (`plural` under `groupVersion`), whether it lives
 * in a namespace, and the client types of one object and of a list.
 */
open class KubernetesEntity<T : KubernetesObject, L : KubernetesListObject>(
  val kind: String,
  val plural: String,
  val groupVersion: String,
  val isNamespaced: Boolean,
  val resourceClass: KClass<T>,
  val listType: KClass<L>,
) {
  /**
   * Returns the kind unchanged, for example "ConfigMap".
   */
  val displayableKind: String get() = kind
  /**
   * Appends "s" to the kind, so "Pod" gives "Pods" and "ClusterRole" gives "ClusterRoles"; this is
   * separate from the lower-case `plural` used in paths.
   */
  val displayableKinds: String get() = kind + "s"

  /** The REST path of the collection, in [namespace] when given and the kind is namespaced. */
  fun collectionPath(namespace: String?): String {
    // A groupVersion containing a slash names a group and goes under /apis, so "apps/v1" gives
    // "/apis/apps/v1". A bare "v1" is the core group and gives "/api/v1".
    val root = if ('/' in groupVersion) "/apis/$groupVersion" else "/api/$groupVersion"
    // The namespace segment is added only when the kind is namespaced and a namespace is given.
    // Pod with "default" gives "/api/v1/namespaces/default/pods", and Pod with null gives
    // "/api/v1/pods". Node with "default" still gives "/api/v1/nodes".
    return root + (if (isNamespaced && namespace != null) "/namespaces/$namespace" else "") + "/$plural"
  }

  /**
   * Returns the kind, so "Deployment" is what shows when a descriptor is printed.
   */
  override fun toString(): String = kind

  /**
   * Each built-in kind pairs its REST names with the generated model and list classes of the
   * Kubernetes Java client.
   */
  object Pod : KubernetesEntity<V1Pod, V1PodList>("Pod", "pods", "v1", true, V1Pod::class, V1PodList::class)
  object Deployment : KubernetesEntity<V1Deployment, V1DeploymentList>("Deployment", "deployments", "apps/v1", true, V1Deployment::class, V1DeploymentList::class)
  object ReplicaSet : KubernetesEntity<V1ReplicaSet, V1ReplicaSetList>("ReplicaSet", "replicasets", "apps/v1", true, V1ReplicaSet::class, V1ReplicaSetList::class)
  object StatefulSet : KubernetesEntity<V1StatefulSet, V1StatefulSetList>("StatefulSet", "statefulsets", "apps/v1", true, V1StatefulSet::class, V1StatefulSetList::class)
  object ConfigMap : KubernetesEntity<V1ConfigMap, V1ConfigMapList>("ConfigMap", "configmaps", "v1", true, V1ConfigMap::class, V1ConfigMapList::class)
  /**
   * The object is named Secrets, but its kind is "Secret" and its plural is "secrets".
   */
  object Secrets : KubernetesEntity<V1Secret, V1SecretList>("Secret", "secrets", "v1", true, V1Secret::class, V1SecretList::class)
  object Service : KubernetesEntity<V1Service, V1ServiceList>("Service", "services", "v1", true, V1Service::class, V1ServiceList::class)
  /**
   * The false flag makes Node and Namespace cluster-scoped, so `collectionPath` ignores any
   * namespace given for them.
   */
  object Node : KubernetesEntity<V1Node, V1NodeList>("Node", "nodes", "v1", false, V1Node::class, V1NodeList::class)
  object Namespace : KubernetesEntity<V1Namespace, V1NamespaceList>("Namespace", "namespaces", "v1", false, V1Namespace::class, V1NamespaceList::class)
  object Event : KubernetesEntity<CoreV1Event, CoreV1EventList>("Event", "events", "v1", true, CoreV1Event::class, CoreV1EventList::class)
  /**
   * ClusterRole is cluster-scoped in the rbac group, while Role below is namespaced in the same
   * group.
   */
  object ClusterRole : KubernetesEntity<V1ClusterRole, V1ClusterRoleList>("ClusterRole", "clusterroles", "rbac.authorization.k8s.io/v1", false, V1ClusterRole::class, V1ClusterRoleList::class)
  object Role : KubernetesEntity<V1Role, V1RoleList>("Role", "roles", "rbac.authorization.k8s.io/v1", true, V1Role::class, V1RoleList::class)
  object CustomResourceDefinition : KubernetesEntity<V1CustomResourceDefinition, V1CustomResourceDefinitionList>(
    "CustomResourceDefinition", "customresourcedefinitions", "apiextensions.k8s.io/v1", false, V1CustomResourceDefinition::class, V1CustomResourceDefinitionList::class)

  /** The custom resources that [definition] declares, in the version it serves. */
  class Custom(val definition: V1CustomResourceDefinition) : KubernetesEntity<KubernetesCustomResource, KubernetesCustomResourceList>(
    definition.spec.names.kind,
    definition.spec.names.plural,
    definition.spec.group + "/" + (definition.spec.versions.firstOrNull { it.served } ?: definition.spec.versions.first()).name,
    definition.spec.scope == "Namespaced",
    KubernetesCustomResource::class,
    KubernetesCustomResourceList::class,
  ) {
    // The constructor takes the first served version, or the first listed version when none is
    // served. A definition with group "example.com" whose versions are v1alpha1 (not served) and
    // v1 (served) therefore yields "/apis/example.com/v1/<plural>". Two Custom instances are equal
    // whenever these paths match, even if they come from different definition objects.
    override fun equals(other: Any?): Boolean = other is Custom && other.collectionPath(null) == collectionPath(null)
    // Hashes the same path that `equals` compares, so equal instances land in the same hash
    // bucket.
    override fun hashCode(): Int = collectionPath(null).hashCode()
  }

  companion object {
    /**
     * Builds a new list on every read, holding the thirteen built-in kinds; Custom kinds never
     * appear in it.
     */
    val values: List<KubernetesEntity<*, *>>
      get() = listOf(Pod, Deployment, ReplicaSet, StatefulSet, ConfigMap, Secrets, Service, Node, Namespace, Event, ClusterRole, Role,
                     CustomResourceDefinition)
  }
}

/** An object of a custom kind: the common fields, the rest of it as read. */
class KubernetesCustomResource : KubernetesObject {
  /**
   * Each field starts as null, and the getters return the fields as they stand.
   */
  private var apiVersion: String? = null
  private var kind: String? = null
  private var metadata: V1ObjectMeta? = null

  override fun getApiVersion(): String? = apiVersion
  override fun getKind(): String? = kind
  override fun getMetadata(): V1ObjectMeta? = metadata
}

class KubernetesCustomResourceList : KubernetesListObject {
  private var apiVersion: String? = null
  private var kind: String? = null
  private var metadata: V1ListMeta? = null
  /**
   * Starts as an empty list, so `getItems` never returns null.
   */
  private var items: List<KubernetesCustomResource> = emptyList()

  override fun getApiVersion(): String? = apiVersion
  override fun getKind(): String? = kind
  override fun getMetadata(): V1ListMeta? = metadata
  override fun getItems(): List<KubernetesCustomResource> = items
}
