// Stand-in for the host's icon loader: an icon known by its path that paints nothing, as nothing is rendered here.
package com.intellij.openapi.util;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public final class IconLoader {
  private IconLoader() {
  }

  /**
   * The class is ignored in this stub; the host resolves the path through it.
   */
  public static Icon getIcon(String path, Class<?> aClass) {
    return new PathIcon(path);
  }

  /** A 16x16 icon that paints nothing, named by its path; the other icon stand-ins use it too. */
  public record PathIcon(String path) implements Icon {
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

    @Override
    public String toString() {
      return path;
    }
  }
}
