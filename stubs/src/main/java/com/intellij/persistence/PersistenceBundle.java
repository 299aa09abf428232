// Stand-in for the persistence framework's message bundle.
package com.intellij.persistence;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

public final class PersistenceBundle {
  private static final DynamicBundle INSTANCE = new DynamicBundle(PersistenceBundle.class, "messages.PersistenceBundle");

  private PersistenceBundle() {
  }

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }

  public static Supplier<String> messagePointer(String key, Object... params) {
    return () -> message(key, params);
  }
}
