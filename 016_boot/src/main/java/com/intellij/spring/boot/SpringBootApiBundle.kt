/*
 * Looks up localized Spring Boot API messages by key, filling in params, from the
 * messages.SpringBootApiBundle resource bundle.
 */
package com.intellij.spring.boot

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.SpringBootApiBundle"

object SpringBootApiBundle : DynamicBundle(SpringBootApiBundle::class.java, BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String = getMessage(key, *params)
}
