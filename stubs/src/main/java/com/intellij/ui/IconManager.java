// Stand-in for the host's icon loader: finds the icon's resource; nothing is painted here.
package com.intellij.ui;

public class IconManager {
  private static final IconManager INSTANCE = new IconManager();

  public static IconManager getInstance() {
    return INSTANCE;
  }
  private static volatile boolean active;

  /** A 16x16 icon that paints nothing, named by its path. */
  public javax.swing.Icon getIcon(String path, Class<?> aClass) {
    return new javax.swing.Icon() {
      @Override
      public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y) {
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
    };
  }

  /** The icon of the resource at path (expUIPath in the new UI); it fails when that resource is missing. */
  public javax.swing.Icon loadRasterizedIcon(String path, String expUIPath, ClassLoader classLoader, int cacheKey, int flags) {
    String resource = ExperimentalUI.isNewUI() ? expUIPath : path;
    java.net.URL url = classLoader.getResource(resource);
    if (url == null) throw new IllegalStateException("Icon not found: " + resource);
    return new ResourceIcon(url);
  }

  private record ResourceIcon(java.net.URL url) implements javax.swing.Icon {
    @Override
    public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
      return 16;
    }

    @Override
    public int getIconHeight() {
      return 16;
    }
  }

  public static void activate(IconManager manager) {
    active = true;
  }

  public static boolean isActive() {
    return active;
  }
}
