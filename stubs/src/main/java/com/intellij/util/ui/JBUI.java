// Stand-in for the host's UI scaling helpers: sizes scaled by the UI scale factor (1 here).
package com.intellij.util.ui;

import java.awt.Insets;

public final class JBUI {
  private static final float SCALE = 1f;

  private JBUI() {
  }

  public static int scale(int size) {
    return Math.round(size * SCALE);
  }

  public static float scale(float size) {
    return size * SCALE;
  }

  public static Insets insets(int size) {
    int scaled = scale(size);
    return new Insets(scaled, scaled, scaled, scaled);
  }

  public static java.awt.Dimension size(int width, int height) {
    return new java.awt.Dimension(scale(width), scale(height));
  }

  /** The names of the borders that the current theme gives its parts. */
  public static final class CurrentTheme {
    public static final class StatusBar {
      public static final class Widget {
        public static String borderName() {
          return "StatusBar.Widget.border";
        }

        public static String iconBorderName() {
          return "StatusBar.Widget.iconBorder";
        }
      }
    }
  }
}
