/*
 * Carries a Kubernetes client object through kotlinx.serialization as one string of the client
 * library's JSON. Reading it back uses the JSON's "kind" to choose the client class, and falls
 * back to KubernetesCustomResource when the kind is absent or unknown.
 */
package com.intellij.kubernetes.splitApi

import com.google.gson.JsonParser
import com.intellij.kubernetes.api.KubernetesCustomResource
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import io.kubernetes.client.openapi.JSON
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor

import io.kubernetes.client.common.KubernetesObject
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = SerializableKubObject.Serializer::class)
class SerializableKubObject<T : KubernetesObject>(val resource: KubernetesObject) {

  class Serializer: KSerializer<SerializableKubObject<*>> {
    /** The object's JSON, read back as the client type of its kind. */
    override fun deserialize(decoder: Decoder): SerializableKubObject<*> {
      val text = decoder.decodeString()
      // Text that is not a JSON object makes asJsonObject throw, and a missing "kind" leaves kind
      // null.
      val kind = JsonParser.parseString(text).asJsonObject.get("kind")?.asString
      // For example, "kind": "Deployment" picks the resource class of the first mapper with that
      // kind, if there is one.
      val type = KubernetesResourceMapper.find { it.kind == kind }?.resourceClass?.java ?: KubernetesCustomResource::class.java
      return SerializableKubObject<KubernetesObject>(JSON().deserialize<KubernetesObject>(text, type))
    }

    /**
     * A STRING descriptor matches encodeString and decodeString, so formats see the wrapper as a
     * plain string.
     */
    override val descriptor: SerialDescriptor
      get() = PrimitiveSerialDescriptor("SerializableKubObject", PrimitiveKind.STRING)

    /** The object as the JSON that the cluster's API speaks. */
    override fun serialize(encoder: Encoder, value: SerializableKubObject<*>) {
      encoder.encodeString(JSON().serialize(value.resource))
    }
  }
}
