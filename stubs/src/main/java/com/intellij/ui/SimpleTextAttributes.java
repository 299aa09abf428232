// Stand-in for the host's text attributes: a style and a foreground colour.
package com.intellij.ui;

import java.awt.Color;

public final class SimpleTextAttributes {
  public static final int STYLE_PLAIN = 0;
  public static final int STYLE_WAVED = 1 << 4;
  public static final int STYLE_BOLD = 1;
  public static final int STYLE_ITALIC = 2;
  public static final int STYLE_UNDERLINE = 4;
  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, null);
  public static final SimpleTextAttributes GRAY_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.GRAY);
  public static final SimpleTextAttributes GRAY_ITALIC_ATTRIBUTES = new SimpleTextAttributes(STYLE_ITALIC, Color.GRAY);
  public static final SimpleTextAttributes GRAYED_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.GRAY);
  public static final SimpleTextAttributes REGULAR_BOLD_ATTRIBUTES = new SimpleTextAttributes(STYLE_BOLD, null);
  public static final SimpleTextAttributes SIMPLE_CELL_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, null);
  public static final SimpleTextAttributes LINK_ATTRIBUTES = new SimpleTextAttributes(STYLE_UNDERLINE, Color.BLUE);

  private final int style;
  private final Color fgColor;
  private final Color bgColor;

  public SimpleTextAttributes(int style, Color fgColor) {
    this(style, fgColor, null);
  }

  public SimpleTextAttributes(int style, Color fgColor, Color bgColor) {
    this.style = style;
    this.fgColor = fgColor;
    this.bgColor = bgColor;
  }

  public Color getBgColor() {
    return bgColor;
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
    // Only a wave underscore and the foreground colour carry over here, while the IntelliJ
    // Platform also keeps the font style, the background and other effects.
    boolean waved = attributes.getEffectType() == com.intellij.openapi.editor.markup.EffectType.WAVE_UNDERSCORE;
    return new SimpleTextAttributes(waved ? STYLE_WAVED : STYLE_PLAIN, attributes.getForegroundColor());
  }
}
