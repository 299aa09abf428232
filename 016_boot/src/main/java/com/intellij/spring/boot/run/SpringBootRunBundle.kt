/*
 * Looks up localized Spring Boot run messages by key, filling in params, from the
 * messages.SpringBootRunBundle resource bundle.
 */
package com.intellij.spring.boot.run

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.SpringBootRunBundle"

object SpringBootRunBundle : DynamicBundle(SpringBootRunBundle::class.java, BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String = getMessage(key, *params)
}
