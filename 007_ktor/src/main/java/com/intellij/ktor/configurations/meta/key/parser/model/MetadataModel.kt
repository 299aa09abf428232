package com.intellij.ktor.configurations.meta.key.parser.model

import com.intellij.ktor.configurations.meta.key.parser.model.deserializer.DefaultValueDeserializer
import com.intellij.microservices.jvm.config.MetaConfigKey
import com.intellij.psi.PsiType
import kotlinx.serialization.Serializable

/** The type of a key whose type is not known. */
val DUMMY_TYPE: Pair<PsiType?, MetaConfigKey.AccessType?> = null to null

/** A value a key may take, with what it means. */
@Serializable
internal data class ValueHint(@Serializable(DefaultValueDeserializer::class) val value: String?, val description: String? = null) {
  /**
   * The value is already text, because DefaultValueDeserializer turns numbers and lists into
   * strings.
   */
  fun toMetaConfigValueHint() = MetaConfigKey.ValueHint(value, description)
}

/** A named source of a key's values ("class-reference", "any"), with its parameters. */
@Serializable
internal data class ValueProvider(val name: String, val parameters: Map<String, String> = emptyMap()) {
  fun toMetaConfigValueProvider() = MetaConfigKey.ValueProvider(name, parameters)
}

/**
 * Every field is optional, so an empty JSON object gives a Deprecation of nulls.
 */
@Serializable
data class Deprecation(val level: String? = null, val reason: String? = null, val replacement: String? = null)
