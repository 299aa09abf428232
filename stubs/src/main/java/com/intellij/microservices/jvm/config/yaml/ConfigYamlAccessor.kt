// Stand-in for the microservices plugin's access to the keys of a YAML config document: a dotted key is found through
// nested mappings ("a: {b: 1}") as well as written whole ("a.b: 1").
package com.intellij.microservices.jvm.config.yaml

import com.intellij.microservices.jvm.config.MetaConfigKeyManager
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLValue

class ConfigYamlAccessor(private val document: YAMLDocument, private val keyManager: MetaConfigKeyManager) {
  /** The key-value that sets [key], or null. */
  fun findExistingKey(key: String): YAMLKeyValue? = find(document.topLevelValue, key)

  private fun find(value: YAMLValue?, key: String): YAMLKeyValue? = (value as? YAMLMapping)?.keyValues?.firstNotNullOfOrNull {
    if (it.keyText == key) it else if (key.startsWith(it.keyText + ".")) find(it.value, key.substring(it.keyText.length + 1)) else null
  }

  companion object {
    /** Hands every key-value of the document to [processor], the last one first, until it returns false. */
    @JvmStatic
    fun processAllKeysReversed(document: YAMLDocument, processor: (YAMLKeyValue) -> Boolean): Boolean =
      keyValues(document.topLevelValue).toList().asReversed().all(processor)

    private fun keyValues(value: YAMLValue?): Sequence<YAMLKeyValue> = when (value) {
      is YAMLMapping -> value.keyValues.asSequence().flatMap { sequenceOf(it) + keyValues(it.value) }
      is YAMLSequence -> value.items.asSequence().flatMap { keyValues(it) }
      else -> emptySequence()
    }
  }
}
