// Stand-in for the host's bundle of common texts; it ships no texts here, so each key reads "!key!".
package com.intellij;

public final class CommonBundle {
  private static final AbstractBundle BUNDLE = new AbstractBundle(CommonBundle.class, "messages.CommonBundle");

  private CommonBundle() {
  }

  public static String message(String key, Object... params) {
    return BUNDLE.getMessage(key, params);
  }

  public static String getErrorTitle() {
    // Fixed text here; the host reads it from its bundle.
    return "Error";
  }
}
