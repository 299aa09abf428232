package com.intellij.ide.history;

/** The project a history entry belongs to. */
public final class ProjectRef {
  private final String name;

  public ProjectRef(String name) {
    this.name = name;
  }

  /**
   * The key is not used, so every key gives the same name.
   */
  public String getName(long key) {
    return name;
  }
}
