package com.intellij.ktor.configurations.yaml.impl.common.property

import com.intellij.ktor.configurations.common.property.KtorCommonProperty
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLKeyValue

object KtorYamlProperty {
  /** The key-value with its full dotted key, made of the keys of the key-values that hold it. */
  fun toKtorCommonProperty(keyValue: YAMLKeyValue): KtorCommonProperty<YAMLKeyValue> {
    // Starts with the key-value itself, then each enclosing one. Once reversed, port under
    // deployment under ktor gives "ktor.deployment.port".
    val keys = generateSequence(keyValue) { PsiTreeUtil.getParentOfType(it, YAMLKeyValue::class.java) }.map { it.keyText }
    return KtorCommonProperty(keys.toList().asReversed().joinToString("."), keyValue)
  }
}
