package com.intellij.kubernetes.view.mappers

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.util.concurrency.ThreadingAssertions
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.JSON
import org.jetbrains.annotations.ApiStatus

private val yamlReader = ObjectMapper(YAMLFactory()) // can parse JSON as well

private val json = JSON()
private val jsonWriter = ObjectMapper()

/**
 * Entries are sorted by key so rows keep a stable order, e.g. {b=2, a=1} gives "a: 1", "b: 2".
 */
fun Map<String, String>.getIterable(): Iterable<String> =
  entries.sortedBy { it.key }.map { "${it.key}: ${it.value}" }

@ApiStatus.Internal
fun jsonToKubernetesObject(obj: JsonNode): KubernetesObject? {
  // Must run off the UI thread and outside a read action.
  ThreadingAssertions.assertBackgroundThread()
  ThreadingAssertions.assertNoReadAccess()
  // Without apiVersion or metadata the node is not treated as a Kubernetes object and yields null.
  if (obj.get("apiVersion") == null) {
    return null
  }
  if (obj.get("metadata") == null) {
    return null
  }
  // Returns null for a missing or non-text kind, or one no mapper handles; surrounding whitespace
  // is ignored.
  val kind = obj.get("kind")?.textValue()?.trim() ?: return null
  val mapper = KubernetesResourceMapper.find { it.kind == kind } ?: return null
  // The node is re-serialized to JSON text so the client's own JSON deserializer applies its type
  // adapters to the matched resource class.
  val jsonText = jsonWriter.writeValueAsString(obj)
  return json.deserialize(jsonText, mapper.resourceClass.java)
}

// Parses YAML text and converts it to a Kubernetes model object.
@ApiStatus.Internal
fun yamlToKubernetesObject(yamlText: String): KubernetesObject? {
  val obj = yamlReader.readValue(yamlText, JsonNode::class.java)
  return jsonToKubernetesObject(obj)
}
