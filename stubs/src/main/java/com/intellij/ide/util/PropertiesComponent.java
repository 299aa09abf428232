// Stand-in for the host's application-wide string properties.
package com.intellij.ide.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PropertiesComponent {
  private static final PropertiesComponent INSTANCE = new PropertiesComponent();
  /**
   * Values are kept only in memory here, unlike the host's component, which persists them.
   */
  private final Map<String, String> values = new ConcurrentHashMap<>();

  public static PropertiesComponent getInstance() {
    return INSTANCE;
  }

  public String getValue(String name) {
    return values.get(name);
  }

  public void setValue(String name, String value) {
    if (value == null) values.remove(name);
    else values.put(name, value);
  }
}
