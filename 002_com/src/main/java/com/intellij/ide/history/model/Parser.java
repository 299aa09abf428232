package com.intellij.ide.history.model;

/** Reads the project a build came from out of the build's source. */
public final class Parser {
  private final String source;

  /**
   * Only stores the source; nothing is read at construction.
   */
  public Parser(String source) {
    this.source = source;
  }
}
