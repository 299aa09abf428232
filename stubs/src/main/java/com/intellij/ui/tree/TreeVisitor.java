// Stand-in for the host's tree visitor: decides for each path whether to go on, stop there or skip.
package com.intellij.ui.tree;

import javax.swing.tree.TreePath;

@FunctionalInterface
public interface TreeVisitor {
  Action visit(TreePath path);

  enum Action { INTERRUPT, CONTINUE, SKIP_CHILDREN, SKIP_SIBLINGS }
}
