// Stand-in for the host's named text style: one key per name.
package com.intellij.openapi.editor.colors;

public final class TextAttributesKey {
  private static final java.util.Map<String, TextAttributesKey> KEYS = new java.util.concurrent.ConcurrentHashMap<>();

  private final String name;

  private TextAttributesKey(String name) {
    this.name = name;
  }

  /** The key of [name], the same one each time. */
  public static TextAttributesKey createTextAttributesKey(String name) {
    return KEYS.computeIfAbsent(name, TextAttributesKey::new);
  }

  public static java.util.List<TextAttributesKey> getAllKeys() {
    return java.util.List.copyOf(KEYS.values());
  }

  @Override
  public String toString() {
    return name;
  }

  public String getExternalName() {
    return name;
  }
}
