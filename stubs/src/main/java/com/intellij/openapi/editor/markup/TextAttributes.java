// Stand-in for the host's text attributes: colours and the effect drawn under a text.
package com.intellij.openapi.editor.markup;

import java.awt.Color;

/**
 * Fixed once made, unlike the host's, which has setters.
 */
public class TextAttributes {
  private final Color foregroundColor;
  private final Color effectColor;
  private final EffectType effectType;

  public TextAttributes(Color foregroundColor, Color effectColor, EffectType effectType) {
    this.foregroundColor = foregroundColor;
    this.effectColor = effectColor;
    this.effectType = effectType;
  }

  public Color getForegroundColor() {
    return foregroundColor;
  }

  public Color getEffectColor() {
    return effectColor;
  }

  public EffectType getEffectType() {
    return effectType;
  }
}
