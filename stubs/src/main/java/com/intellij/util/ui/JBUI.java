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

  public static Insets insets(int size) {
    int scaled = scale(size);
    return new Insets(scaled, scaled, scaled, scaled);
  }
}
