/*
 * Supplies Ktor's config keys to the shared MetaConfigKeyManager framework. They come from a
 * bundled JSON resource that is parsed lazily, once, into properties and hints. Each call to
 * getAllMetaConfigKeys maps every property to a KtorMetaConfigKey with its PSI type and access
 * type, resolved in the module's project, its value hint matched by name, and its deprecation. A
 * single instance lives in the companion.
 */
package com.intellij.ktor.configurations.meta.key

import com.intellij.ktor.configurations.meta.key.parser.model.Deprecation
import com.intellij.ktor.configurations.meta.key.parser.model.Hint
import com.intellij.ktor.configurations.meta.key.parser.model.Property
import com.intellij.microservices.jvm.config.MetaConfigKey
import com.intellij.microservices.jvm.config.MetaConfigKeyManager
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiType
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** Ktor's config keys, read from the metadata that ships with the plugin (ktor-config-metadata.json). */
class KtorMetaConfigKeyManager private constructor() : MetaConfigKeyManager() {
  /**
   * Parsing happens on first use and is kept afterwards; ignoreUnknownKeys skips JSON fields that
   * the model classes lack.
   */
  private val metadata: KtorConfigMetadata by lazy {
    val text = javaClass.getResource("/ktor-config-metadata.json")!!.readText()
    Json { ignoreUnknownKeys = true }.decodeFromString(KtorConfigMetadata.serializer(), text)
  }

  override fun getAllMetaConfigKeys(module: Module): List<MetaConfigKey> {
    // Hints are matched to properties by name; if two hints share a name, the later one wins, and
    // a property with no hint gets a null item hint.
    val hints = metadata.hints.associateBy { it.name }
    return metadata.properties.map { property ->
      val (type, accessType) = property.getPsiTypeToAccessType(module.project)
      KtorMetaConfigKey(property.name, property.description, property.defaultValue, type, accessType,
                        hints[property.name]?.toMetaConfigKeyHint(), property.deprecation)
    }
  }

  companion object {
    /**
     * The constructor is private, so this instance is the only one.
     */
    private val INSTANCE = KtorMetaConfigKeyManager()

    fun getInstance(): MetaConfigKeyManager = INSTANCE
  }
}

@Serializable
internal data class KtorConfigMetadata(val properties: List<Property> = emptyList(), val hints: List<Hint> = emptyList())

data class KtorMetaConfigKey(
  override val name: String,
  override val description: String?,
  override val defaultValue: String?,
  override val type: PsiType?,
  override val accessType: MetaConfigKey.AccessType?,
  override val itemHint: MetaConfigKey.ItemHint?,
  val deprecation: Deprecation?,
) : MetaConfigKey
