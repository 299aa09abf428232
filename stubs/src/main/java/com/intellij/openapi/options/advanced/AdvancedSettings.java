// Stand-in for the host's advanced settings: values by id, starting at the defaults that descriptors declare.
package com.intellij.openapi.options.advanced;

import com.intellij.ide.plugins.ExtensionDeclaration;
import com.intellij.openapi.application.impl.ApplicationImpl;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdvancedSettings {
  private static final Map<String, String> values = new ConcurrentHashMap<>();

  private AdvancedSettings() {
  }

  public static boolean getBoolean(String id) {
    return Boolean.parseBoolean(getString(id));
  }

  public static void setBoolean(String id, boolean value) {
    // Values here live only in memory and no listener hears the change, unlike the host, which
    // stores them and publishes each change.
    values.put(id, String.valueOf(value));
  }

  public static String getString(String id) {
    String value = values.get(id);
    if (value != null) return value;
    List<ExtensionDeclaration> declarations = ApplicationImpl.getInstance().getDescriptors().getExtensions().get("com.intellij.advancedSetting");
    if (declarations != null) {
      for (ExtensionDeclaration declaration : declarations) {
        if (id.equals(declaration.getAttributes().get("id"))) return declaration.getAttributes().get("default");
      }
    }
    throw new IllegalArgumentException("Unknown advanced setting " + id);
  }
}
