/*
 * Gives localized texts from the PlatformFrontendSplitBundle resource bundle through
 * DynamicBundle, filling each key's text with the given parameters.
 */
package com.jetbrains.thinclient

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.PlatformFrontendSplitBundle"

object PlatformFrontendSplitBundle : DynamicBundle(PlatformFrontendSplitBundle::class.java, BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
