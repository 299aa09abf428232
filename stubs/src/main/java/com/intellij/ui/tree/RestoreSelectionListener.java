// Stand-in for the host's listener that keeps a selection when its node is replaced: selects the parent of a path
// that was removed from the selection without another being selected.
package com.intellij.ui.tree;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class RestoreSelectionListener implements TreeSelectionListener {
  @Override
  public void valueChanged(TreeSelectionEvent event) {
    JTree tree = (JTree)event.getSource();
    TreePath old = event.getOldLeadSelectionPath();
    if (tree.getSelectionCount() == 0 && old != null && old.getParentPath() != null && tree.isVisible(old.getParentPath())) {
      tree.setSelectionPath(old.getParentPath());
    }
  }
}
