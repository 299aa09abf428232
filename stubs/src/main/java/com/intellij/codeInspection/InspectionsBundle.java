// Stand-in for the host's bundle of inspection texts.
package com.intellij.codeInspection;

import com.intellij.AbstractBundle;

public final class InspectionsBundle {
  private static final AbstractBundle BUNDLE = new AbstractBundle(InspectionsBundle.class, "messages.InspectionsBundle");

  private InspectionsBundle() {
  }

  public static String message(String key, Object... params) {
    return BUNDLE.getMessage(key, params);
  }
}
