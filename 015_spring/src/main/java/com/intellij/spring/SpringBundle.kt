/*
 * Resolves Spring messages by key from the messages.SpringBundle resource bundle; PropertyKey lets
 * the IDE check keys against it.
 */
package com.intellij.spring

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.SpringBundle"

object SpringBundle : DynamicBundle(SpringBundle::class.java, BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String = getMessage(key, *params)
}
