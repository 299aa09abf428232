// Stand-in for the host's theme-aware colors: plain colors here.
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
  public static final JBColor BLACK = new JBColor(Color.BLACK, Color.BLACK);
  public static final JBColor RED = new JBColor(Color.RED, Color.RED);
  public static final JBColor GREEN = new JBColor(Color.GREEN, Color.GREEN);
  public static final JBColor YELLOW = new JBColor(Color.YELLOW, Color.YELLOW);
  public static final JBColor BLUE = new JBColor(Color.BLUE, Color.BLUE);
  public static final JBColor MAGENTA = new JBColor(Color.MAGENTA);
  public static final JBColor CYAN = new JBColor(Color.CYAN, Color.CYAN);
  public static final JBColor WHITE = new JBColor(Color.WHITE, Color.WHITE);
  public static final JBColor DARK_GRAY = new JBColor(Color.DARK_GRAY, Color.DARK_GRAY);

  public JBColor(Color color) {
    super(color.getRGB(), true);
  }

  /** The light theme's colour is used. */
  public JBColor(Color regular, Color dark) {
    this(regular);
  }

  public JBColor(int regularRgb, int darkRgb) {
    this(new Color(regularRgb), new Color(darkRgb));
  }
}
