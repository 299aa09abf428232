// Stand-in for the host's registry of tuning keys: values come from system properties.
package com.intellij.openapi.util.registry;

public final class Registry {
  private Registry() {
  }

  public static boolean is(String key, boolean defaultValue) {
    String value = System.getProperty(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }
}
