// Stand-in for the host's text attributes: a style and a foreground colour.
package com.intellij.ui;

import java.awt.Color;

public final class SimpleTextAttributes {
  public static final int STYLE_PLAIN = 0;
  public static final int STYLE_WAVED = 1 << 4;
  public static final SimpleTextAttributes GRAY_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.GRAY);

  private final int style;
  private final Color fgColor;

  public SimpleTextAttributes(int style, Color fgColor) {
    this.style = style;
    this.fgColor = fgColor;
  }

  public int getStyle() {
    return style;
  }

  public Color getFgColor() {
    return fgColor;
  }

  public boolean isWaved() {
    return (style & STYLE_WAVED) != 0;
  }

  public static SimpleTextAttributes fromTextAttributes(com.intellij.openapi.editor.markup.TextAttributes attributes) {
    boolean waved = attributes.getEffectType() == com.intellij.openapi.editor.markup.EffectType.WAVE_UNDERSCORE;
    return new SimpleTextAttributes(waved ? STYLE_WAVED : STYLE_PLAIN, attributes.getForegroundColor());
  }
}
