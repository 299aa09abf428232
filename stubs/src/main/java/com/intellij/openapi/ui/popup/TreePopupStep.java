// Stand-in for the host's step of a tree popup: its structure, which nodes can be chosen, what choosing one does.
package com.intellij.openapi.ui.popup;

import com.intellij.ide.util.treeView.AbstractTreeStructure;

public interface TreePopupStep<T> {
  String getTitle();

  AbstractTreeStructure getStructure();

  boolean isSelectable(Object node, Object userData);

  /** Handles the value chosen; the next step, or null when the popup closes. */
  Object onChosen(T selectedValue, boolean finalChoice);
}
