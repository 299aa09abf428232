package com.intellij.jpa.jpb.model.util

/** Text helpers of the JPA model. */
object JpaUtils {
  /** The words of a camel-case name, lower case after the first: "addForeignKey" reads "Add foreign key". */
  @JvmStatic
  fun separateByCamelCase(name: String): String =
    name.replace(Regex("([a-z0-9])([A-Z])"), "$1 $2").lowercase().replaceFirstChar { it.uppercaseChar() }
}
