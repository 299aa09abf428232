// Stand-in for the host's presentation of model elements: an element that is iconable shows its icon.
package com.intellij.util.xml;

import com.intellij.openapi.util.Iconable;

import javax.swing.Icon;

public final class ElementPresentationManager {
  private ElementPresentationManager() {
  }

  public static Icon getIcon(Object element) {
    return element instanceof Iconable iconable ? iconable.getIcon(0) : null;
  }
}
