/*
 * Looks up the Flyway texts in the messages.FlywayResourceBundle bundle and formats each message
 * with the given parameters.
 */
package com.intellij.flyway.msg

import com.intellij.DynamicBundle

/** The texts of the Flyway support. */
object FlywayResourceBundle {
  private val bundle = DynamicBundle(FlywayResourceBundle::class.java, "messages.FlywayResourceBundle")

  @JvmStatic
  fun message(key: String, vararg params: Any?): String = bundle.getMessage(key, *params)
}
