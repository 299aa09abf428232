/*
 * Describes how Kubernetes secrets are shown. The list has name, namespace (only while all
 * namespaces are shown), type, data count and age columns. The detail table adds annotations and
 * each data key with its size, but not the values.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import io.kubernetes.client.openapi.models.V1Secret
import io.kubernetes.client.openapi.models.V1SecretList

object KubernetesSecretMapper : KubernetesNamespacedResourceMapper<V1Secret, V1SecretList>(KubernetesEntity.Secrets) {
  override fun getColumnDescriptors(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<V1Secret, *>> =
    listOfNotNull(
      addNameField(),
      addNamespaceField(apiModel),
      addTypeField { type },
      ColumnDescriptor.simple(KubernetesBundle.message("KubernetesSecretMapper.dataCountField.name")) {
        // A secret with no data map shows "0", not an empty cell.
        data?.size?.toString() ?: "0"
      },
      addAgeField()
    )

  /**
   * The list columns come first, so the detail table repeats them before its two multiline fields.
   */
  override fun getColumnDescriptorsForMultilineTable(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<V1Secret, *>> =
    getColumnDescriptors(apiModel) + listOfNotNull(
      addMultilineField(KubernetesBundle.message("KubernetesPodMapper.annotationsField.name")) {
        metadata?.annotations?.getIterable()
      },
      addMultilineField(KubernetesBundle.message("KubernetesSecretMapper.dataKeysField.name")) {
        // Keys keep the map's order, and a null value counts as 0 bytes, e.g. "token (12 bytes)".
        data?.keys?.map { k -> "$k (${data?.get(k)?.size ?: 0} bytes)" }
      }
    )
}
