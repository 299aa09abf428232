// Stand-in for the host's language: an id that files and PSI belong to.
package com.intellij.lang;

public class Language {
  private static final java.util.Map<String, Language> BY_ID = new java.util.concurrent.ConcurrentHashMap<>();
  public static final Language ANY = new Language("");

  private final String id;

  protected Language(String id) {
    this.id = id;
    // A repeated id keeps the first language here; the host throws.
    BY_ID.putIfAbsent(id, this);
  }

  /** The language of [id], when a language of it is there (no Kotlin here). */
  public static Language findLanguageByID(String id) {
    return id == null ? null : BY_ID.get(id);
  }

  public String getID() {
    return id;
  }

  @Override
  public String toString() {
    return "Language: " + id;
  }
}
