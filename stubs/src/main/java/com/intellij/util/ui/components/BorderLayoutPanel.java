// Stand-in for the host's panel with a border layout and gaps.
package com.intellij.util.ui.components;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class BorderLayoutPanel extends JPanel {
  public BorderLayoutPanel(int hgap, int vgap) {
    super(new BorderLayout(hgap, vgap));
  }

  public BorderLayoutPanel addToTop(JComponent component) {
    add(component, BorderLayout.NORTH);
    return this;
  }

  public BorderLayoutPanel addToCenter(JComponent component) {
    add(component, BorderLayout.CENTER);
    return this;
  }
}
