/*
 * Looks up each key's text in the messages.JpaModelBundle resource bundle and fills its {0}-style
 * placeholders from params.
 */
package com.intellij.jpa.jpb.model.core.msg

import java.text.MessageFormat
import java.util.ResourceBundle

/** The texts of the JPA model. */
object JpaModelBundle {
  private val bundle = ResourceBundle.getBundle("messages.JpaModelBundle")

  @JvmStatic
  fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
