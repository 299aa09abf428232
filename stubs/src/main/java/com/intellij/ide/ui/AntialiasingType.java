// Stand-in for the host's antialiasing setting: the text antialiasing hint of the UI and of the editor (grayscale here).
package com.intellij.ide.ui;

import java.awt.RenderingHints;

public enum AntialiasingType {
  GREYSCALE;

  /**
   * inEditor is ignored here and the grayscale hint is always returned; the host reads the IDE or
   * editor setting instead.
   */
  public static Object getKeyForCurrentScope(boolean inEditor) {
    return RenderingHints.VALUE_TEXT_ANTIALIAS_ON;
  }
}
