/*
 * Looks up localized messages in messages.SplitBackendBundle by key, filling params into the found
 * text.
 */
package com.jetbrains.rdserver

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.SplitBackendBundle"

object SplitBackendBundle : DynamicBundle(SplitBackendBundle::class.java, BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
