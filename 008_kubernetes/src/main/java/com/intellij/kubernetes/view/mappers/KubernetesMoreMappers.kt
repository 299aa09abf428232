/*
 * Defines the table columns for namespaces, events, cluster roles, roles, custom resource
 * definitions and custom resources. Each mapper builds its column list from the shared helpers of
 * its base mapper, and `listOfNotNull` drops any null entry. The multiline table either reuses the
 * single-line columns or appends one multiline column: rules for roles, versions for definitions.
 * The namespaced custom resource mapper shows a namespace column only while the model lists all
 * namespaces.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesCustomResource
import com.intellij.kubernetes.api.KubernetesCustomResourceList
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import io.kubernetes.client.openapi.models.*

object KubernetesNamespaceMapper : KubernetesResourceMapper<V1Namespace, V1NamespaceList>(KubernetesEntity.Namespace) {
  // Namespace columns: name, status phase, labels and age.
  override fun getColumnDescriptors(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<V1Namespace, *>> = listOfNotNull(
    addNameField(),
    ColumnDescriptor.simple(message("KubernetesResourceMapper.statusField.name")) { status?.phase },
    addLabelsField(),
    addAgeField())

  // Namespaces have no extra multiline column, so both tables show the same columns.
  override fun getColumnDescriptorsForMultilineTable(apiModel: KubernetesApiModelInterface) = getColumnDescriptors(apiModel)
}

object KubernetesEventMapper : KubernetesNamespacedResourceMapper<CoreV1Event, CoreV1EventList>(KubernetesEntity.Event) {
  /**
   * Event columns. The namespace column comes from `addNamespaceField(apiModel)`, so it depends on
   * the model's namespace setting.
   */
  override fun getColumnDescriptors(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<CoreV1Event, *>> = listOfNotNull(
    addNamespaceField(apiModel),
    ColumnDescriptor.simple(message("KubernetesNamespacedResourceMapper.typeField.name")) { type },
    ColumnDescriptor.simple(message("KubernetesEventMapper.reasonField.name")) { reason },
    ColumnDescriptor.simple(message("KubernetesEventMapper.objectField.name")) { involvedObject?.let { "${it.kind}/${it.name}" } },
    ColumnDescriptor.simple(message("KubernetesEventMapper.messageField.name")) { message },
    addAgeField())

  override fun getColumnDescriptorsForMultilineTable(apiModel: KubernetesApiModelInterface) = getColumnDescriptors(apiModel)
}

/**
 * Cluster roles have no namespace column.
 */
object KubernetesClusterRoleMapper : KubernetesResourceMapper<V1ClusterRole, V1ClusterRoleList>(KubernetesEntity.ClusterRole) {
  override fun getColumnDescriptors(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<V1ClusterRole, *>> =
    listOfNotNull(addNameField(), addLabelsField(), addAgeField())

  /**
   * Appends one multiline rules column with one line per policy rule, made by `rulesLine`. A role
   * with null rules gives a null cell.
   */
  override fun getColumnDescriptorsForMultilineTable(apiModel: KubernetesApiModelInterface) = getColumnDescriptors(apiModel) + listOfNotNull(
    addMultilineField(message("KubernetesRoleMapper.rulesField.name")) { rules?.map { rule -> rule.rulesLine() } })
}

/**
 * Same as the cluster role mapper, plus a namespace column from `addNamespaceField`.
 */
object KubernetesRoleMapper : KubernetesNamespacedResourceMapper<V1Role, V1RoleList>(KubernetesEntity.Role) {
  override fun getColumnDescriptors(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<V1Role, *>> =
    listOfNotNull(addNameField(), addNamespaceField(apiModel), addLabelsField(), addAgeField())

  override fun getColumnDescriptorsForMultilineTable(apiModel: KubernetesApiModelInterface) = getColumnDescriptors(apiModel) + listOfNotNull(
    addMultilineField(message("KubernetesRoleMapper.rulesField.name")) { rules?.map { rule -> rule.rulesLine() } })
}

/** `get, list on pods, services`. */
private fun V1PolicyRule.rulesLine(): String = "${verbs.joinToString()} on ${resources.orEmpty().joinToString()}"

object KubernetesCustomResourceDefinitionMapper :
  KubernetesResourceMapper<V1CustomResourceDefinition, V1CustomResourceDefinitionList>(KubernetesEntity.CustomResourceDefinition) {
  /**
   * The group and scope are read from the spec, so a definition without a spec shows null in both
   * cells.
   */
  override fun getColumnDescriptors(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<V1CustomResourceDefinition, *>> = listOfNotNull(
    addNameField(),
    ColumnDescriptor.simple(message("KubernetesCustomResourceDefinitionMapper.groupField.name")) { spec?.group },
    ColumnDescriptor.simple(message("KubernetesCustomResourceDefinitionMapper.scopeField.name")) { spec?.scope },
    addAgeField())

  /**
   * The multiline versions column lists each version's name. A missing spec or version list gives
   * a null cell.
   */
  override fun getColumnDescriptorsForMultilineTable(apiModel: KubernetesApiModelInterface) = getColumnDescriptors(apiModel) + listOfNotNull(
    addMultilineField(message("KubernetesCustomResourceDefinitionMapper.versionsField.name")) { spec?.versions?.map { it.name } })
}

/** The resources of a cluster-wide custom definition. */
open class KubernetesCustomResourceMapper(val definition: V1CustomResourceDefinition) :
  KubernetesResourceMapper<KubernetesCustomResource, KubernetesCustomResourceList>(KubernetesEntity.Custom(definition)) {
  /**
   * Cluster-wide custom resources get name, labels and age only.
   */
  override fun getColumnDescriptors(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<KubernetesCustomResource, *>> =
    listOfNotNull(addNameField(), addLabelsField(), addAgeField())

  /**
   * Calls `getColumnDescriptors` virtually, so the namespaced subclass's override, with its
   * namespace column, is used in the multiline table too.
   */
  override fun getColumnDescriptorsForMultilineTable(apiModel: KubernetesApiModelInterface) = getColumnDescriptors(apiModel)
}

/** The resources of a namespaced custom definition. */
class KubernetesNamespacedCustomResourceMapper(definition: V1CustomResourceDefinition) : KubernetesCustomResourceMapper(definition) {
  /**
   * The namespace column is built inline from `metadata?.namespace`. When `isAllNamespaces` is
   * false, the `if` yields null and `listOfNotNull` drops it, leaving three columns.
   */
  override fun getColumnDescriptors(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<KubernetesCustomResource, *>> =
    listOfNotNull(addNameField(),
                  if (apiModel.isAllNamespaces) ColumnDescriptor.simple(message("KubernetesNamespacedResourceMapper.namespaceField.name")) { metadata?.namespace } else null,
                  addLabelsField(), addAgeField())
}
