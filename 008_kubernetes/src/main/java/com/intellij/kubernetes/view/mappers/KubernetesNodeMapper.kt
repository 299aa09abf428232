/*
 * Turns Kubernetes node objects into table columns, each pairing a localized header with a lambda
 * that reads one value from a V1Node. The multiline table starts from the compact column list and
 * appends detail columns such as conditions, node info, resources, taints and scheduling fields.
 * Getters use safe calls throughout, so a node without status, spec or metadata gives null cells
 * rather than an exception. Role text comes from a private label lookup, and conditions are
 * ordered by a separate comparator.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import io.kubernetes.client.openapi.models.V1Node
import io.kubernetes.client.openapi.models.V1NodeList

/**
 * Mapper for [V1Node]s.
 */
object KubernetesNodeMapper : KubernetesResourceMapper<V1Node, V1NodeList>(KubernetesEntity.Node) {

  /**
   * The status cell holds the status of the first condition whose type is "Ready", or null if
   * there is none; addresses are joined one per line as "type: address".
   */
  override fun getColumnDescriptors(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<V1Node, *>> =
    listOfNotNull(
      addNameField(),
      ColumnDescriptor<V1Node, String>(
        name = message("KubernetesResourceMapper.statusField.name"),
        type = String::class,
        getValue = { status?.conditions?.find { c -> c.type == "Ready" }?.status }
      ),
      ColumnDescriptor<V1Node, String>(
        name = message("KubernetesNodeMapper.roleField.name"),
        type = String::class,
        getValue = { getLabels(this) } ),
      ColumnDescriptor<V1Node, String>(
        name = message("KubernetesNodeMapper.versionField.name"),
        type = String::class,
        getValue = { status?.nodeInfo?.kubeletVersion }
      ),
      ColumnDescriptor<V1Node, String>(
        name = message("KubernetesNodeMapper.addressesField.name"),
        type = String::class,
        getValue = { status?.addresses?.map { a -> "${a.type}: ${a.address}" }?.joinToString("\n") },
      ),
      addAgeField())

  /**
   * Because this list begins with getColumnDescriptors, any change to the compact columns also
   * changes the start of the multiline table.
   */
  override fun getColumnDescriptorsForMultilineTable(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<V1Node, *>> =
    getColumnDescriptors(apiModel) +
    listOfNotNull(
      addMultilineField(message("KubernetesPodMapper.annotationsField.name")) { metadata?.annotations?.getIterable() },
      addMultilineField(message("KubernetesNodeMapper.conditionsField.name")) {
        // Sorting by type keeps the condition order independent of the server's order; a missing
        // reason and message render as "Ready: True ( - )".
        status?.conditions?.sortedWith(KubernetesNodeMapperGetColumnDescriptorsForMultilineTableLambdaInlinedSortedByClosure10x1())
          ?.map { "${it.type}: ${it.status} (${it.reason ?: ""} - ${it.message ?: ""})" }
      },
      ColumnDescriptor<V1Node, String>(
        name = message("KubernetesNodeMapper.osImageField.name"),
        type = String::class,
        getValue = { status?.nodeInfo?.osImage }),
      ColumnDescriptor<V1Node, String>(
        name = message("KubernetesNodeMapper.kernelVersionField.name"),
        type = String::class,
        getValue = { status?.nodeInfo?.kernelVersion }),
      ColumnDescriptor<V1Node, String>(
        name = message("KubernetesNodeMapper.containerRuntimeField.name"),
        type = String::class,
        getValue = { status?.nodeInfo?.containerRuntimeVersion }),
      ColumnDescriptor<V1Node, String>(
        name = message("KubernetesNodeMapper.architectureField.name"),
        type = String::class,
        getValue = { status?.nodeInfo?.architecture }),
      addMultilineField(message("KubernetesResourceMapper.capacityField.name")) {
        // Each entry becomes one "key: value" line, in the map's own iteration order.
        status?.capacity?.map { "${it.key}: ${it.value}" }
      },
      addMultilineField(message("KubernetesNodeMapper.allocatable.name")) {
        status?.allocatable?.map { "${it.key}: ${it.value}" }
      },
      addMultilineField(message("KubernetesNodeMapper.taints.name")) {
        // A taint with key "dedicated", no value and effect NoSchedule renders as
        // "dedicated=:NoSchedule".
        spec?.taints?.map { "${it.key}=${it.value ?: ""}:${it.effect}" }
      },
      ColumnDescriptor<V1Node, String>(
        name = message("KubernetesNodeMapper.podCIDRField.name"),
        type = String::class,
        getValue = { spec?.podCIDR }),
      addMultilineField(message("KubernetesResourceMapper.pod.cidrs.name")) { spec?.podCIDRs },
      ColumnDescriptor<V1Node, String>(
        name = message("KubernetesNodeMapper.providerIDField.name"),
        type = String::class,
        getValue = { spec?.providerID }),
      ColumnDescriptor<V1Node, String>(
        name = message("KubernetesNodeMapper.unschedulableField.name"),
        type = String::class,
        getValue = { spec?.unschedulable?.toString() }
      ))

  /**
   * Returns the node's role, or null when the node has no labels or neither role label form is
   * present.
   */
  private fun getLabels(node: V1Node): String? {
    val labels = node.metadata?.labels ?: return null

    val kubernetesIoRoleLabel = labels["kubernetes.io/role"]
    // Only the first matching key in map iteration order is used, so a node with several node-role
    // labels shows one; "node-role.kubernetes.io/control-plane" yields "control-plane".
    val nodeRoleLabel = labels
      .keys
      .find { it.startsWith("node-role.kubernetes.io/") }
      ?.removePrefix("node-role.kubernetes.io/")

    // The kubernetes.io/role value wins when both label forms exist.
    return kubernetesIoRoleLabel ?: nodeRoleLabel
  }
}

/** Orders node conditions by type. */
internal class KubernetesNodeMapperGetColumnDescriptorsForMultilineTableLambdaInlinedSortedByClosure10x1 : Comparator<io.kubernetes.client.openapi.models.V1NodeCondition> {
  /**
   * compareValues ranks a null type below any non-null type, so conditions without a type sort
   * first.
   */
  override fun compare(a: io.kubernetes.client.openapi.models.V1NodeCondition, b: io.kubernetes.client.openapi.models.V1NodeCondition): Int =
    compareValues(a.type, b.type)
}
