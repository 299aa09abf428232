/*
 * Looks up localized messages in the messages.RSBundle resource bundle and fills in the given
 * parameters.
 */
package com.intellij.ws.rest

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.RSBundle"

object RSBundle : DynamicBundle(RSBundle::class.java, BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
