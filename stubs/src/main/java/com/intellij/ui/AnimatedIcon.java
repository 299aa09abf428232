// Stand-in for the host's animated icon: the progress spinner, drawn still.
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class AnimatedIcon implements Icon {
  /**
   * Paints nothing, unlike the host's spinner, which draws moving frames.
   */
  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
  }

  @Override
  public int getIconWidth() {
    return 16;
  }

  @Override
  public int getIconHeight() {
    return 16;
  }

  public static class Default extends AnimatedIcon {
    public static final Default INSTANCE = new Default();
  }
}
