// Stand-in for the diagram framework's message bundle.
package com.intellij.uml.utils;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

public final class DiagramBundle {
  private static final DynamicBundle INSTANCE = new DynamicBundle(DiagramBundle.class, "messages.DiagramBundle");

  private DiagramBundle() {
  }

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }

  public static Supplier<String> messagePointer(String key, Object... params) {
    return () -> message(key, params);
  }
}
