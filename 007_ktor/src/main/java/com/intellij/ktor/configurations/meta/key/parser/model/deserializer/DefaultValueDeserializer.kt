/*
 * Turns a metadata default value of any JSON shape into nullable text. It reads the raw JSON
 * element, so it works only with the kotlinx JSON format. For example, null gives null, 8080 gives
 * "8080", ["a", 1] gives "a,1", and an object gives its JSON text.
 */
package com.intellij.ktor.configurations.meta.key.parser.model.deserializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/** Reads any JSON default value as text: a string or number as written, an array as its items joined by commas. */
object DefaultValueDeserializer : KSerializer<String?> {
  /**
   * The value is described as a nullable string, matching what deserialize returns.
   */
  override val descriptor = PrimitiveSerialDescriptor("DefaultValue", PrimitiveKind.STRING).nullable

  /**
   * The cast fails with a ClassCastException on any decoder that is not JSON.
   */
  override fun deserialize(decoder: Decoder): String? = when (val element = (decoder as JsonDecoder).decodeJsonElement()) {
    is JsonNull -> null
    is JsonPrimitive -> element.content
    is JsonArray -> element.joinToString(",") { (it as? JsonPrimitive)?.content ?: it.toString() }
    else -> element.toString()
  }

  /**
   * Writes the text back as a plain string, so an array read as "a,b" is written as that string,
   * not as an array.
   */
  override fun serialize(encoder: Encoder, value: String?) = if (value == null) encoder.encodeNull() else encoder.encodeString(value)
}
