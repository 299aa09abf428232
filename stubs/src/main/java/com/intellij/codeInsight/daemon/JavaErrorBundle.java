// Stand-in for the host's bundle of Java error texts.
package com.intellij.codeInsight.daemon;

import com.intellij.AbstractBundle;

public final class JavaErrorBundle {
  private static final AbstractBundle BUNDLE = new AbstractBundle(JavaErrorBundle.class, "messages.JavaErrorBundle");

  private JavaErrorBundle() {
  }

  public static String message(String key, Object... params) {
    return BUNDLE.getMessage(key, params);
  }
}
