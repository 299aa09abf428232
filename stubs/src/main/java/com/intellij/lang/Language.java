// Stand-in for the host's language: an id that files and PSI belong to.
package com.intellij.lang;

public class Language {
  public static final Language ANY = new Language("");

  private final String id;

  protected Language(String id) {
    this.id = id;
  }

  public String getID() {
    return id;
  }

  @Override
  public String toString() {
    return "Language: " + id;
  }
}
