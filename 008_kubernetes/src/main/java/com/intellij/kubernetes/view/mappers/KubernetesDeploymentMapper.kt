/*
 * Turns Deployment resources into table columns for name, namespace, labels, a ready ratio, age
 * and container images. The multiline table appends annotations, a replica summary, conditions,
 * strategy, selector labels, the template hash label, minReadySeconds and progressDeadlineSeconds.
 * Every cell reads from the deployment's spec and status through safe calls, so absent sections
 * yield null or default values instead of failing.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1DeploymentList

object KubernetesDeploymentMapper : KubernetesNamespacedResourceMapper<V1Deployment, V1DeploymentList>(KubernetesEntity.Deployment) {

  /**
   * The ready column pairs status.readyReplicas with status.replicas, and the images are read from
   * the pod template in the spec.
   */
  override fun getColumnDescriptors(apiModel: KubernetesApiModelInterface): List<KubernetesResourceMapper.ColumnDescriptor<V1Deployment, *>> =
    listOfNotNull(
      addNameField(),
      addNamespaceField(apiModel),
      addLabelsField(),
      addReadyField(
        { status?.readyReplicas },
        { status?.replicas }
      ),
      addAgeField(),
      addImagesField { spec?.template }
    )

  override fun getColumnDescriptorsForMultilineTable(apiModel: KubernetesApiModelInterface): List<KubernetesResourceMapper.ColumnDescriptor<V1Deployment, *>> =
    getColumnDescriptors(apiModel) + listOfNotNull(
      addMultilineField(message("KubernetesPodMapper.annotationsField.name")) {
        metadata?.annotations?.getIterable()
      },
      ColumnDescriptor.simple(
        message("KubernetesDeploymentMapper.replicasField.name")
      ) {
        // Each missing count defaults to 0, so 2 ready of 3 with 2 available and 3 updated renders
        // "2/3 (available: 2, updated: 3)".
        val ready = status?.readyReplicas ?: 0
        val desired = status?.replicas ?: 0
        val available = status?.availableReplicas ?: 0
        val upToDate = status?.updatedReplicas ?: 0
        "$ready/$desired (available: $available, updated: $upToDate)"
      },
      addMultilineField(message("KubernetesDeploymentMapper.conditionsField.name")) {
        // Each condition becomes one line, and a null reason and message leave "( - )" in the
        // text.
        status?.conditions?.map { condition ->
          val type = condition.type
          // This local status shadows the deployment's status property inside the lambda.
          val status = condition.status
          val reason = condition.reason ?: ""
          // This local shadows the imported message function for the rest of the lambda.
          val message = condition.message ?: ""
          "$type: $status ($reason - $message)"
        }
      },
      ColumnDescriptor.simple(
        message("KubernetesDeploymentMapper.strategyField.name")
      ) {
        // With no strategy type the cell is null, and any type other than RollingUpdate, or a
        // RollingUpdate without parameters, shows only the type name.
        val strategy = spec?.strategy?.type
        if (strategy == null) null
        else {
          val rollingUpdate = spec?.strategy?.rollingUpdate
          if (strategy == "RollingUpdate" && rollingUpdate != null) {
            // A missing maxUnavailable or maxSurge prints the literal "NA%", and a present value
            // prints as it stands.
            val unavailable = rollingUpdate.maxUnavailable ?: "NA%"
            val surge = rollingUpdate.maxSurge ?: "NA%"
            "$strategy (maxUnavailable: $unavailable, maxSurge: $surge)"
          }
          else {
            strategy
          }
        }
      },
      addMultilineField(message("KubernetesDeploymentMapper.selectorField.name")) {
        // Only the selector's matchLabels are listed, one entry per line.
        spec?.selector?.matchLabels?.getIterable()
      },
      ColumnDescriptor.simple(
        message("KubernetesDeploymentMapper.templateHashField.name")
      ) { spec?.template?.metadata?.labels?.get("pod-template-hash") },
      ColumnDescriptor.simple(
        message("KubernetesDeploymentMapper.minReadySecondsField.name")
      ) { spec?.minReadySeconds?.toString() },
      ColumnDescriptor.simple(
        message("KubernetesDeploymentMapper.progressDeadlineSecondsField.name")
      ) { spec?.progressDeadlineSeconds?.toString() }
    )
}
