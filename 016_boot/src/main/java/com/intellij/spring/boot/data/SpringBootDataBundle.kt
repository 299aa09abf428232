/*
 * Looks up localized Spring Boot Data messages by key, filling in params, from the
 * messages.SpringBootDataBundle resource bundle.
 */
package com.intellij.spring.boot.data

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.SpringBootDataBundle"

object SpringBootDataBundle : DynamicBundle(SpringBootDataBundle::class.java, BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String = getMessage(key, *params)
}
