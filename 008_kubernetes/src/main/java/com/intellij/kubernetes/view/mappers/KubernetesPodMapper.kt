/*
 * Maps Kubernetes pods to the table columns of the resource view. getColumnDescriptors builds the
 * compact column set: a status column that hands the whole pod to its renderer, shared name,
 * namespace, labels and age columns from the base mapper, the node name and a summed restart
 * count. getColumnDescriptorsForMultilineTable takes that list and appends detail columns read
 * from the pod's status and spec, turning list-valued fields into string lists through
 * addMultilineField. Each column's value lambda runs with the V1Pod as receiver, and a null
 * anywhere in its safe-call chain leaves that cell's value null.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.KubernetesAffinityTableCellRenderer
import com.intellij.kubernetes.view.ui.KubernetesPodTableCellRenderer
import com.intellij.util.ui.JBUI
import io.kubernetes.client.openapi.models.V1Affinity
import io.kubernetes.client.openapi.models.V1Pod
import io.kubernetes.client.openapi.models.V1PodList

internal object KubernetesPodMapper: KubernetesNamespacedResourceMapper<V1Pod, V1PodList>(KubernetesEntity.Pod) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<V1Pod, *>> {
    // Header texts are looked up from the localized bundle on every call, not cached.
    val statusName = KubernetesBundle.message("KubernetesResourceMapper.statusField.name")
    val nodeName = KubernetesBundle.message("KubernetesPodMapper.nodeField.name")
    val restartsName = KubernetesBundle.message("KubernetesPodMapper.restartsField.name")

    // listOfNotNull drops null entries, so any helper that returns null leaves its column out; the
    // list order is the column order.
    return listOfNotNull(
      ColumnDescriptor(
        name = statusName,
        type = V1Pod::class,
        renderer = KubernetesPodTableCellRenderer()
      ) { this },
      addNameField(),
      addNamespaceField(apiModel),
      ColumnDescriptor(
        name = nodeName,
        type = String::class
      ) {
        // Null when the spec carries no node name.
        spec?.nodeName
      },
      addLabelsField(),
      ColumnDescriptor(
        name = restartsName,
        type = Int::class,
        minWidth = JBUI.scale(64)
      ) {
        // Adds restartCount across all container statuses: containers with 3 and 1 restarts give
        // 4. An empty list gives 0, but a missing status or containerStatuses gives null, so the
        // cell stays empty rather than showing 0.
        status?.containerStatuses?.fold(0) { count, containerStatus ->
          count + containerStatus.restartCount
        }
      },
      addAgeField()
    )
  }

  override fun getColumnDescriptorsForMultilineTable(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<V1Pod, *>> {
    // The detailed table repeats every compact column first and appends its extra columns after
    // them, so both tables share the same leading columns.
    val columnDescriptors = getColumnDescriptors(apiModel)

    val annotationsName = KubernetesBundle.message("KubernetesPodMapper.annotationsField.name")
    val phaseName = KubernetesBundle.message("KubernetesPodMapper.phaseField.name")
    val conditionsName = KubernetesBundle.message("KubernetesPodMapper.conditionsField.name")
    val hostIpName = KubernetesBundle.message("KubernetesPodMapper.hostIpField.name")
    val podIpName = KubernetesBundle.message("KubernetesPodMapper.podIpField.name")
    val qosClassName = KubernetesBundle.message("KubernetesPodMapper.qosClassField.name")
    val nodeSelectorName = KubernetesBundle.message("KubernetesPodMapper.nodeSelectorField.name")
    val affinityName = KubernetesBundle.message("KubernetesPodMapper.affinityField.name")
    val restartPolicyName = KubernetesBundle.message("KubernetesPodMapper.restartPolicyField.name")
    val tolerationsName = KubernetesBundle.message("KubernetesPodMapper.tolerationsField.name")
    val volumesName = KubernetesBundle.message("KubernetesPodMapper.volumesField.name")
    val serviceAccountName = KubernetesBundle.message("KubernetesPodMapper.serviceAccountField.name")
    val imagePullSecretsName = KubernetesBundle.message("KubernetesPodMapper.imagePullSecretsField.name")

    return columnDescriptors +
           listOfNotNull(
             addMultilineField(annotationsName) { metadata?.annotations?.let { annotations -> annotations.getIterable() } },
             ColumnDescriptor(
               name = phaseName,
               type = String::class
             ) {
               status?.phase
             },
             addMultilineField(conditionsName) {
               // Each condition becomes one line such as "Ready: True (reason - message)"; a
               // missing reason or message becomes empty, giving "Ready: True ( - )".
               status?.conditions?.map { condition ->
                 "${condition.type}: ${condition.status} (${condition.reason.orEmpty()} - ${condition.message.orEmpty()})"
               }
             },
             ColumnDescriptor(
               name = hostIpName,
               type = String::class
             ) {
               status?.hostIP
             },
             ColumnDescriptor(
               name = podIpName,
               type = String::class
             ) {
               status?.podIP
             },
             ColumnDescriptor(
               name = qosClassName,
               type = String::class
             ) {
               status?.qosClass
             },

             addMultilineField(nodeSelectorName) { spec?.nodeSelector?.let { nodeSelector -> nodeSelector.getIterable() } },
             ColumnDescriptor(
               name = affinityName,
               type = V1Affinity::class,
               renderer = KubernetesAffinityTableCellRenderer()
             ) {
               // The whole affinity object is passed on and drawn by its own renderer rather than
               // turned into text here.
               spec?.affinity
             },
             ColumnDescriptor(
               name = restartPolicyName,
               type = String::class
             ) {
               spec?.restartPolicy
             },
             addMultilineField(tolerationsName) {
               // String templates print a missing key or value as the text null.
               spec?.tolerations?.map { toleration -> "${toleration.key}: ${toleration.value}" }
             },
             addMultilineField(volumesName) { spec?.volumes?.map { volume -> volume.name } },
             ColumnDescriptor(
               name = serviceAccountName,
               type = String::class
             ) {
               spec?.serviceAccountName
             },
             addMultilineField(imagePullSecretsName) { spec?.imagePullSecrets?.map { secret -> secret.name } }
           )
  }
}
