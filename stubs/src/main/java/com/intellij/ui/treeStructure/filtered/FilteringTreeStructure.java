// Stand-in for the host's filtered tree structure: nodes (holding the elements) of a base structure that a filter keeps.
package com.intellij.ui.treeStructure.filtered;

import com.intellij.ide.util.treeView.AbstractTreeStructure;

import javax.swing.tree.DefaultMutableTreeNode;
import java.util.function.Predicate;

public class FilteringTreeStructure {
  private final AbstractTreeStructure base;
  private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
  private Predicate<Object> filter = element -> true;

  public FilteringTreeStructure(AbstractTreeStructure base) {
    this.base = base;
    rebuild();
  }

  public DefaultMutableTreeNode getRootNode() {
    return root;
  }

  public void setFilter(Predicate<Object> filter) {
    this.filter = filter;
  }

  /** Reads the base structure again. */
  public void rebuild() {
    root.removeAllChildren();
    root.setUserObject(base.getRootElement());
    refilter();
  }

  /** Keeps the elements the filter accepts, and those with accepted children. */
  public void refilter() {
    root.removeAllChildren();
    add(root, base.getRootElement());
  }

  private boolean add(DefaultMutableTreeNode parent, Object element) {
    boolean any = false;
    for (Object child : base.getChildElements(element)) {
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(child);
      if (add(node, child) | filter.test(child)) {
        parent.add(node);
        any = true;
      }
    }
    return any;
  }
}
