package com.intellij.ide.history;

/** Switches of the file history, read from system properties of the same names. */
final class FeatureFlags {
  private FeatureFlags() {
  }

  static boolean isEnabled() {
    // Boolean.getBoolean is true only for the value "true", in any case; an unset property gives
    // false.
    return Boolean.getBoolean("ide.history.enabled");
  }

  static boolean isFastPath() {
    return Boolean.getBoolean("ide.history.fastPath");
  }
}
