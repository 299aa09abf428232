/*
 * Looks up JPA texts by key in one resource bundle and fills their placeholders with
 * MessageFormat.
 */
package com.intellij.jpa;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** The texts of the JPA support. */
public final class JpaMessages {
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages.JpaMessages");

  private JpaMessages() {
  }

  public static String message(String key, Object... params) {
    // A missing key makes ResourceBundle.getString throw MissingResourceException.
    return MessageFormat.format(BUNDLE.getString(key), params);
  }
}
