// Stand-in for the microservices plugin's config keys of a framework: each key's name, type, default and hints, and the
// source of a framework's keys.
package com.intellij.microservices.jvm.config

import com.intellij.openapi.module.Module
import com.intellij.psi.PsiArrayType
import com.intellij.psi.PsiType

interface MetaConfigKey {
  val name: String
  val description: String?
  val defaultValue: String?
  val type: PsiType?
  val accessType: AccessType?
  val itemHint: ItemHint?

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

abstract class MetaConfigKeyManager {
  abstract fun getAllMetaConfigKeys(module: Module): List<MetaConfigKey>
}
