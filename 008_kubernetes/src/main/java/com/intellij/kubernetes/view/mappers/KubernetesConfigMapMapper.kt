/*
 * Turns ConfigMap resources into table columns: name, namespace, an entry count, labels and age,
 * while the multiline table adds annotations, data keys, binary keys with sizes and the immutable
 * flag. The multiline list is the base columns with extra ones appended, and listOfNotNull drops
 * any descriptor that a helper returns as null.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import io.kubernetes.client.openapi.models.V1ConfigMap
import io.kubernetes.client.openapi.models.V1ConfigMapList

object KubernetesConfigMapMapper : KubernetesNamespacedResourceMapper<V1ConfigMap, V1ConfigMapList>(KubernetesEntity.ConfigMap) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModelInterface): List<KubernetesResourceMapper.ColumnDescriptor<V1ConfigMap, *>> =
    listOfNotNull(
      addNameField(),
      addNamespaceField(apiModel),
      ColumnDescriptor.simple(
        message("KubernetesConfigMapMapper.dataCountField.name")
      ) {
        // A missing data or binaryData map counts as zero, so the column never shows null.
        val dataCount = data?.size ?: 0
        val binaryDataCount = binaryData?.size ?: 0
        val totalCount = dataCount + binaryDataCount
        // The breakdown appears only when binary entries exist: 3 data and 2 binary give "5 (3
        // data, 2 binary)", while 3 data and no binary give just "3".
        if (binaryDataCount > 0) {
          "$totalCount ($dataCount data, $binaryDataCount binary)"
        }
        else {
          totalCount.toString()
        }
      },
      addLabelsField(),
      addAgeField()
    )

  override fun getColumnDescriptorsForMultilineTable(apiModel: KubernetesApiModelInterface): List<KubernetesResourceMapper.ColumnDescriptor<V1ConfigMap, *>> =
    getColumnDescriptors(apiModel) + listOfNotNull(
      addMultilineField(message("KubernetesPodMapper.annotationsField.name")) {
        metadata?.annotations?.getIterable()
      },
      addMultilineField(message("KubernetesConfigMapMapper.dataKeysField.name")) {
        // An absent data map gives an empty list rather than null.
        data?.keys ?: emptyList()
      },
      addMultilineField(message("KubernetesConfigMapMapper.binaryDataKeysField.name")) {
        // Each binary key is labelled with its byte-array length, for example "cert (512 bytes)",
        // and the cell is null when binaryData is absent.
        binaryData?.keys?.map { key ->
          val length = binaryData?.get(key)?.size ?: 0
          "$key ($length bytes)"
        }
      },
      ColumnDescriptor.simple(
        message("KubernetesConfigMapMapper.immutableField.name")
      ) { immutable?.toString() ?: "false" }
    )
}
