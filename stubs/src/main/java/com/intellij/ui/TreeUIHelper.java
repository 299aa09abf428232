// Stand-in for the host's tree UI helper: speed search is Swing's own prefix search of a tree.
package com.intellij.ui;

import javax.swing.JTree;

public final class TreeUIHelper {
  private static final TreeUIHelper INSTANCE = new TreeUIHelper();

  public static TreeUIHelper getInstance() {
    return INSTANCE;
  }

  public void installTreeSpeedSearch(JTree tree) {
    tree.putClientProperty("JTree.speedSearch", Boolean.TRUE);
  }
}
