/*
 * Looks up message texts by key in the messages.ReBundle resource bundle and fills their
 * placeholders with the given parameters.
 */
package com.intellij.re.msg

import java.text.MessageFormat
import java.util.ResourceBundle

/** The texts of reverse engineering. */
object ReBundle {
  private val bundle = ResourceBundle.getBundle("messages.ReBundle")

  @JvmStatic
  fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
