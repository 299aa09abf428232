// Stand-in for the host's registry of tuning keys: values come from system properties; a key that is not set has no value.
package com.intellij.openapi.util.registry;

public final class Registry {
  private Registry() {
  }

  public static RegistryValue get(String key) {
    return new RegistryValue(key);
  }

  public static boolean is(String key) {
    return get(key).asBoolean();
  }

  public static boolean is(String key, boolean defaultValue) {
    String value = System.getProperty(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  public static int intValue(String key) {
    return get(key).asInteger();
  }

  public static int intValue(String key, int defaultValue, int minValue, int maxValue) {
    String value = System.getProperty(key);
    int result = value == null ? defaultValue : Integer.parseInt(value.trim());
    return Math.max(minValue, Math.min(maxValue, result));
  }
}
