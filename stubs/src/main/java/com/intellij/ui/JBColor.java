// Stand-in for the host's theme-aware colors: plain colors here.
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
  public static final JBColor MAGENTA = new JBColor(Color.MAGENTA);

  public JBColor(Color color) {
    super(color.getRGB(), true);
  }
}
