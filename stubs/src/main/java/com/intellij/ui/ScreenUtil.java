// Stand-in for the host's screen helpers: moves and shrinks bounds into the screen.
package com.intellij.ui;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

public final class ScreenUtil {
  private ScreenUtil() {
  }

  public static void fitToScreen(Rectangle bounds) {
    // Only the main screen's usable area is used here, while the IntelliJ Platform fits the bounds
    // to the screen they fall on.
    Rectangle screen = GraphicsEnvironment.isHeadless() ? new Rectangle(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE)
                                                        : GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    bounds.width = Math.min(bounds.width, screen.width);
    bounds.height = Math.min(bounds.height, screen.height);
    bounds.x = Math.max(screen.x, Math.min(bounds.x, screen.x + screen.width - bounds.width));
    bounds.y = Math.max(screen.y, Math.min(bounds.y, screen.y + screen.height - bounds.height));
  }
}
