package com.intellij.kubernetes.splitApi

import io.kubernetes.client.common.KubernetesObject
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * The resource is held as the KubernetesObject interface, which has no generated serializer, so
 * encoding and decoding go through the nested Serializer.
 */
@Serializable(with = SerializableKubObject.Serializer::class)
class SerializableKubObject<T : KubernetesObject>(val resource: KubernetesObject) {

  class Serializer: KSerializer<SerializableKubObject<*>> {
    override fun deserialize(decoder: Decoder): SerializableKubObject<*> {
      TODO("Not yet implemented")
    }

    override val descriptor: SerialDescriptor
      get() = TODO("Not yet implemented")

    override fun serialize(encoder: Encoder, value: SerializableKubObject<*>) {
      TODO("Not yet implemented")
    }
  }
}
