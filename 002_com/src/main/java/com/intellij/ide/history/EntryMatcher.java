package com.intellij.ide.history;

/** Classifies one history entry. */
@FunctionalInterface
public interface EntryMatcher {
  /**
   * Takes an untyped entry, so a matcher checks the entry's type itself.
   */
  boolean matches(Object entry);
}
