// Stand-in for the host's model of a filtered tree structure.
package com.intellij.ui.tree;

import com.intellij.ui.treeStructure.filtered.FilteringTreeStructure;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

public class FilteringTreeModel extends DefaultTreeModel {
  private final FilteringTreeStructure structure;

  public FilteringTreeModel(FilteringTreeStructure structure) {
    super(structure.getRootNode());
    this.structure = structure;
  }

  public FilteringTreeStructure getTreeStructure() {
    return structure;
  }

  public void invalidateAsync() {
    reload();
  }

  public void updateTree(JTree tree, boolean expand, Object toSelect) {
    // Ignores expand and toSelect, and only reloads.
    reload();
  }
}
