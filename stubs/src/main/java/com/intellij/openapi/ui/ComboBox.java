// Stand-in for the host's combo box.
package com.intellij.openapi.ui;

import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
  public ComboBox() {
  }

  @SafeVarargs
  public ComboBox(E... items) {
    super(items);
  }

  @SuppressWarnings("unchecked")
  public E getItem() {
    return (E)getSelectedItem();
  }
}
