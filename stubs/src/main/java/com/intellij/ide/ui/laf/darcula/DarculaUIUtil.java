// Stand-in for the host's look-and-feel helpers: the outline kinds with their colours.
package com.intellij.ide.ui.laf.darcula;

import java.awt.Color;

public final class DarculaUIUtil {
  private DarculaUIUtil() {
  }

  public enum Outline {
    /**
     * Only focus exists here; the host also has error and warning outlines.
     */
    focus(new Color(0x3574F0));

    public final Color color;

    Outline(Color color) {
      this.color = color;
    }
  }
}
