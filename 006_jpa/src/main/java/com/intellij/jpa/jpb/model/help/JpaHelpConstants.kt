package com.intellij.jpa.jpb.model.help

/** The help topics of the JPA model's tools. */
object JpaHelpConstants {
  /**
   * These are help topic ids and must match the registered topics exactly.
   */
  object PluginDoc {
    const val generalDifferentialScriptsGenerationFlow = "jpa.differential.scripts.generation"
    const val addingAttributesToExistingEntities = "jpa.reverse-engineering.adding-attributes-to-existing-entities"
  }
}
