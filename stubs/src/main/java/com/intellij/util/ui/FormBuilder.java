// Stand-in for the host's builder of forms: labeled components one under another.
package com.intellij.util.ui;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Labels stack above their components and the fill gap is ignored, unlike the host, which sets
 * labels beside components.
 */
public final class FormBuilder {
  private final JPanel panel = new JPanel();

  private FormBuilder() {
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
  }

  public static FormBuilder createFormBuilder() {
    return new FormBuilder();
  }

  public FormBuilder addLabeledComponent(String label, JComponent component) {
    panel.add(new JLabel(label));
    panel.add(component);
    return this;
  }

  public FormBuilder addComponentFillVertically(JComponent component, int gap) {
    panel.add(component);
    return this;
  }

  public JPanel getPanel() {
    return panel;
  }
}
