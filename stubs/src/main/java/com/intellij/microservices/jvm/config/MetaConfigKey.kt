// Stand-in for the microservices plugin's config keys of a framework: each key's name, type, default and hints, and the
// source of a framework's keys.
package com.intellij.microservices.jvm.config

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiArrayType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiType

interface MetaConfigKey {
  val name: String
  val description: String?
  val defaultValue: String?
  val type: PsiType?
  val accessType: AccessType?
  val itemHint: ItemHint?

  /** The element that declares the key, where the manager knows it. */
  val declaration: PsiElement? get() = null

  val declarationResolveResult: DeclarationResolveResult? get() = null

  /** What the declaration is: the property (field) of a class, or the key's entry in a metadata file. */
  enum class DeclarationResolveResult { PROPERTY, JSON }

  /** How a key's value is written: one value, a map of values, or a list of them. */
  enum class AccessType {
    NORMAL, MAP, INDEXED;

    companion object {
      @JvmStatic
      fun forPsiType(type: PsiType): AccessType = type.canonicalText.let { text ->
        when {
          text.startsWith("java.util.Map") -> MAP
          type is PsiArrayType || listOf("java.util.List", "java.util.Set", "java.util.Collection").any { text.startsWith(it) } -> INDEXED
          else -> NORMAL
        }
      }
    }
  }

  data class ItemHint(val valueProviders: List<ValueProvider>, val values: List<ValueHint>)

  data class ValueHint(val value: String?, val description: String?)

  data class ValueProvider(val name: String, val parameters: Map<String, String>)
}

/** A source of config keys; the managers on the point com.intellij.microservices.metaConfigKeyManager resolve config files' keys. */
abstract class MetaConfigKeyManager {
  abstract fun getAllMetaConfigKeys(module: Module): List<MetaConfigKey>

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<MetaConfigKeyManager> = ExtensionPointName("com.intellij.microservices.metaConfigKeyManager")
  }
}
