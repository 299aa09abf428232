// Stand-in for the host's text effect kinds.
package com.intellij.openapi.editor.markup;

public enum EffectType {
  /**
   * The host has more kinds, such as BOXED and STRIKEOUT.
   */
  LINE_UNDERSCORE, WAVE_UNDERSCORE
}
