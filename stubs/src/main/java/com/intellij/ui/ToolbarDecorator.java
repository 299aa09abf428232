// Stand-in for the host's toolbar around a table: the table in a scroll pane (the toolbar's actions are not shown here).
package com.intellij.ui;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import java.awt.BorderLayout;

public final class ToolbarDecorator {
  private final JComponent component;

  private ToolbarDecorator(JComponent component) {
    this.component = component;
  }

  public static ToolbarDecorator createDecorator(JComponent table) {
    return new ToolbarDecorator(table);
  }

  public ToolbarDecorator disableAddAction() {
    return this;
  }

  public ToolbarDecorator disableRemoveAction() {
    return this;
  }

  public ToolbarDecorator disableUpDownActions() {
    return this;
  }

  public JPanel createPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(component), BorderLayout.CENTER);
    return panel;
  }
}
