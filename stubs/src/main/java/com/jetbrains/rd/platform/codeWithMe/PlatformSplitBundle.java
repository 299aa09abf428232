// Stand-in for the host's split-mode bundle; it ships no texts here, so each key reads "!key!".
package com.jetbrains.rd.platform.codeWithMe;

import com.intellij.AbstractBundle;

public final class PlatformSplitBundle {
  private static final AbstractBundle BUNDLE = new AbstractBundle(PlatformSplitBundle.class, "messages.PlatformSplitBundle");

  private PlatformSplitBundle() {
  }

  public static String message(String key, Object... params) {
    return BUNDLE.getMessage(key, params);
  }
}
