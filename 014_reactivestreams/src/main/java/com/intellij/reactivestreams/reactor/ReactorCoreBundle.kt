/*
 * Loads localized messages for the Reactor inspections and intentions from
 * messages.ReactorCoreBundle and fills in their parameters.
 */
package com.intellij.reactivestreams.reactor

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.ReactorCoreBundle"

object ReactorCoreBundle : DynamicBundle(ReactorCoreBundle::class.java, BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
