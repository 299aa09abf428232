// Stand-in for the host's icon loader: activation only, as no icons are painted here.
package com.intellij.ui;

public class IconManager {
  private static volatile boolean active;

  public static void activate(IconManager manager) {
    active = true;
  }

  public static boolean isActive() {
    return active;
  }
}
