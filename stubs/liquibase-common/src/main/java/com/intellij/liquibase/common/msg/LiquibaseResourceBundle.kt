// Stand-in for the liquibase-common plugin's message bundle.
package com.intellij.liquibase.common.msg

import com.intellij.DynamicBundle

object LiquibaseResourceBundle {
  private val bundle = DynamicBundle(LiquibaseResourceBundle::class.java, "messages.LiquibaseResourceBundle")

  @JvmStatic
  fun message(key: String, vararg params: Any?): String = bundle.getMessage(key, *params)
}
