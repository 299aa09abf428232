package com.intellij.re.ui.settings

/** The settings page of reverse engineering (its SQL-to-Java type mappings are kept in ReverseEngineeringConfig). */
object ReverseEngineeringConfigurable {
  /**
   * The same text as the group and title written out in showReGroupNotification.
   */
  const val DISPLAY_NAME: String = "Reverse Engineering"
}
