// Stand-in for the host's structure view helpers: the element a tree node holds.
package com.intellij.ide.structureView.newStructureView;

import javax.swing.tree.DefaultMutableTreeNode;

public final class StructureViewComponent {
  private StructureViewComponent() {
  }

  public static Object unwrapNavigatable(Object node) {
    return node instanceof DefaultMutableTreeNode treeNode ? treeNode.getUserObject() : node;
  }
}
