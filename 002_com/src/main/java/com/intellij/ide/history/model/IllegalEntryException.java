package com.intellij.ide.history.model;

/** An entry that does not belong to the history it is checked against. */
public final class IllegalEntryException extends RuntimeException {
  /**
   * Unchecked, so callers need not declare it.
   */
  public IllegalEntryException(String message) {
    super(message);
  }
}
