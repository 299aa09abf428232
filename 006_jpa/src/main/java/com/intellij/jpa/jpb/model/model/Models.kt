package com.intellij.jpa.jpb.model.model

import com.intellij.lang.Language
import com.intellij.lang.java.JavaLanguage

/** The language that classes are generated in. */
enum class SourceLanguage(val language: Language) {
  JAVA(JavaLanguage.INSTANCE);

  companion object {
    /** The generation language of sources in [language]; Java, the one language here, for any other. */
    @JvmStatic
    fun from(language: Language): SourceLanguage = entries.firstOrNull { it.language == language } ?: JAVA
  }
}

/** A data store that the model's classes can map to: a database connection of the project. */
interface CustomDataStore {
  val id: String

  /** The schema that the store's tables are in, when it is not the connection's default. */
  val customSchemaName: String?
}

object DbIdentifierHelper {
  /** Whether two database names are the same object: unquoted names compare ignoring case, quoted ones exactly. */
  @JvmStatic
  fun compareIdentifier(first: String?, second: String?): Boolean {
    // Two nulls are equal, while null and a name are not.
    if (first == null || second == null) return first == second
    // One quoted side is enough for an exact comparison after the quotes are trimmed. "Order" and
    // order differ, while unquoted ORDER and order match.
    val quoted = first.startsWith('"') || second.startsWith('"')
    return if (quoted) first.trim('"') == second.trim('"') else first.equals(second, ignoreCase = true)
  }
}
