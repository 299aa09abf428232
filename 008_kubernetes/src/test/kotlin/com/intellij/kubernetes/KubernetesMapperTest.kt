/*
 * Checks the column descriptors of the pod and node mappers against single objects, and checks
 * that YAML parsing gives null when it cannot map the text. cell only calls valueOf, so each
 * assertion reads one column of one row, looked up by the column's name.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.view.mappers.KubernetesNodeMapper
import com.intellij.kubernetes.view.mappers.KubernetesPodMapper
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.mappers.yamlToKubernetesObject
import io.kubernetes.client.openapi.JSON
import io.kubernetes.client.openapi.models.V1Node
import io.kubernetes.client.openapi.models.V1Pod
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class KubernetesMapperTest : KubernetesTestCluster() {
  private fun <T> KubernetesResourceMapper.ColumnDescriptor<T, *>.cell(item: T) = valueOf(item)

  @Test
  fun `a pod's row sums the restarts of its containers and lists the annotations sorted`() {
    // The pod JSON gets an annotations object with its keys in reverse order, so the later check
    // shows that the column sorts them.
    val pod = JSON().deserialize<V1Pod>(pod("web-1", containers = listOf("main", "sidecar")).apply {
      getAsJsonObject("metadata").add("annotations", com.google.gson.JsonParser.parseString("""{"b":"2","a":"1"}"""))
    }.toString(), V1Pod::class.java)
    val columns = KubernetesPodMapper.getColumnDescriptorsForMultilineTable(model()).associateBy { it.name }
    assertEquals("web-1", columns.getValue("Name").cell(pod))
    // Restarts shows one total over both containers, not one value per container.
    assertEquals(2, columns.getValue("Restarts").cell(pod))
    assertEquals("a: 1\nb: 2", columns.getValue("Annotations").cell(pod))
    // no namespace column while one namespace is shown
    assertTrue("Namespace" !in columns)
  }

  @Test
  fun `a node's row names its addresses and its role from the labels`() {
    val node = yamlToKubernetesObject("""
      apiVersion: v1
      kind: Node
      metadata:
        name: worker-1
        labels: {node-role.kubernetes.io/worker: ""}
      status:
        addresses: [{type: InternalIP, address: 10.0.0.5}]
    """.trimIndent()) as V1Node
    // Role is read from the node-role.kubernetes.io/ label and gives worker here. Addresses joins
    // each address's type and value.
    val columns = KubernetesNodeMapper.getColumnDescriptors(model()).associateBy { it.name }
    assertEquals("InternalIP: 10.0.0.5", columns.getValue("Addresses").cell(node))
    assertEquals("worker", columns.getValue("Role").cell(node))
  }

  @Test
  fun `text without a kind that a mapper knows gives no object`() {
    assertNull(yamlToKubernetesObject("apiVersion: v1\nkind: Unknown\nmetadata: {name: x}"))
    // This text has a known kind but no apiVersion, and that alone also gives null.
    assertNull(yamlToKubernetesObject("kind: Pod\nmetadata: {name: x}"))
  }
}
