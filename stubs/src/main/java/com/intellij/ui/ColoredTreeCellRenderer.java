// Stand-in for the host's tree cell renderer of styled text fragments: a label showing the fragments that
// customizeCellRenderer appends, and its icon.
package com.intellij.ui;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import java.awt.Component;

public abstract class ColoredTreeCellRenderer extends JLabel implements TreeCellRenderer {
  private final StringBuilder fragments = new StringBuilder();

  public abstract void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                             boolean hasFocus);

  public void append(String fragment, SimpleTextAttributes attributes) {
    // The attributes are dropped here and the fragments become one plain label text, unlike the
    // IntelliJ Platform, which draws each fragment in its own style.
    fragments.append(fragment);
    setText(fragments.toString());
  }

  public void append(String fragment) {
    append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                                boolean hasFocus) {
    fragments.setLength(0);
    setText("");
    setIcon(null);
    customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
    return this;
  }
}
