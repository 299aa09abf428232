package com.intellij.jpa.highlighting;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** The texts of the JPA inspections and their fixes. */
public final class JpaHighlightingMessages {
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages.JpaHighlightingMessages");

  private JpaHighlightingMessages() {
  }

  public static String message(String key, Object... params) {
    // Fills {0}, {1}, … of the key's text with params in order; a key missing from the bundle
    // throws MissingResourceException.
    return MessageFormat.format(BUNDLE.getString(key), params);
  }
}
