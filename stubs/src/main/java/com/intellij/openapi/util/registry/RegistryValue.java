// Stand-in for the host's registry value: the system property of its key, read on each call, else the default that a
// descriptor's registryKey declares; a key with neither throws.
package com.intellij.openapi.util.registry;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.awt.Color;
import java.util.List;
import java.util.MissingResourceException;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RegistryValue {
  private final String key;
  private final List<RegistryValueListener> listeners = new CopyOnWriteArrayList<>();

  RegistryValue(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }

  public String asString() {
    String value = System.getProperty(key, declaredDefault());
    if (value == null) throw new MissingResourceException("Registry key " + key + " is not set", Registry.class.getName(), key);
    return value.trim();
  }

  /** The default that a descriptor's registryKey gives this key, or null. */
  private String declaredDefault() {
    if (!(com.intellij.openapi.application.ApplicationManager.getApplication() instanceof com.intellij.openapi.application.impl.ApplicationImpl app)) return null;
    for (com.intellij.ide.plugins.ExtensionDeclaration declaration : app.getDescriptors().getExtensions().getOrDefault("com.intellij.registryKey", List.of())) {
      if (key.equals(declaration.getAttributes().get("key"))) return declaration.getAttributes().get("defaultValue");
    }
    return null;
  }

  public boolean asBoolean() {
    return Boolean.parseBoolean(asString());
  }

  public int asInteger() {
    return Integer.parseInt(asString());
  }

  /** The value as a color, written "r,g,b" or "#rrggbb", or the default when it is neither. */
  public Color asColor(Color defaultValue) {
    String value = asString();
    try {
      if (value.startsWith("#")) return Color.decode(value);
      String[] parts = value.split(",");
      if (parts.length == 3) return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
    }
    catch (NumberFormatException ignored) {
    }
    return defaultValue;
  }

  public void addListener(RegistryValueListener listener, Disposable parent) {
    // Listeners are kept but never called in this stub; the host calls them when the value
    // changes.
    listeners.add(listener);
    Disposer.register(parent, () -> listeners.remove(listener));
  }
}
