// Stand-in for the host's icon loader: finds the icon's resource; nothing is painted here.
package com.intellij.ui;

public class IconManager {
  private static final IconManager INSTANCE = new IconManager();

  public static IconManager getInstance() {
    return INSTANCE;
  }

  /** A 16x16 icon that paints nothing, named by its path. */
  public javax.swing.Icon getIcon(String path, Class<?> aClass) {
    return com.intellij.openapi.util.IconLoader.getIcon(path, aClass);
  }

  /** The icon of the resource at path (expUIPath in the new UI); it fails when that resource is missing. */
  public javax.swing.Icon loadRasterizedIcon(String path, String expUIPath, ClassLoader classLoader, int cacheKey, int flags) {
    String resource = ExperimentalUI.isNewUI() ? expUIPath : path;
    java.net.URL url = classLoader.getResource(resource);
    if (url == null) throw new IllegalStateException("Icon not found: " + resource);
    return new com.intellij.openapi.util.IconLoader.PathIcon(url.toString());
  }

  /** The host switches its icon loading on here; nothing is painted here, so there is nothing to switch. */
  public static void activate(IconManager manager) {
  }
}
