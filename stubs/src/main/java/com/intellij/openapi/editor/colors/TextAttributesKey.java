// Stand-in for the host's named text style.
package com.intellij.openapi.editor.colors;

public final class TextAttributesKey {
  private final String name;

  private TextAttributesKey(String name) {
    this.name = name;
  }

  public static TextAttributesKey createTextAttributesKey(String name) {
    return new TextAttributesKey(name);
  }

  public String getExternalName() {
    return name;
  }
}
