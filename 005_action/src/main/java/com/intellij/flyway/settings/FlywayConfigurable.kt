package com.intellij.flyway.settings

/** The settings page of the Flyway support. */
class FlywayConfigurable {
  companion object {
    /**
     * The name this settings page is displayed under.
     */
    const val DISPLAY_NAME = "Flyway"
  }
}
