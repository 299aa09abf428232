package com.intellij.ktor.configurations.meta.key.parser.model

import com.intellij.microservices.jvm.config.MetaConfigKey
import kotlinx.serialization.Serializable

/**
 * Property "hint" from JSON.
 *
 * @property name name of property to which hint belongs.
 * @property values hint values.
 * @property providers hint providers.
 */
@Serializable
internal data class Hint(
  val name: String,
  private val values: List<ValueHint> = emptyList(),
  private val providers: List<ValueProvider> = emptyList(),
) {
  /**
   * Providers come first and values second, matching the order of the ItemHint constructor
   * parameters; both lists default to empty when absent from JSON.
   */
  fun toMetaConfigKeyHint(): MetaConfigKey.ItemHint = MetaConfigKey.ItemHint(
    providers.map(ValueProvider::toMetaConfigValueProvider),
    values.map(ValueHint::toMetaConfigValueHint),
  )
}
