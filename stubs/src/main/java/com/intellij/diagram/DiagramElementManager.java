// Stand-in for the host's view of diagram elements: what the diagram opens on, titles, rows, their names, types and icons.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;

import javax.swing.Icon;

public interface DiagramElementManager<T> {
  Object[] EMPTY_ARRAY = new Object[0];
  SimpleTextAttributes DEFAULT_TITLE_ATTR = SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES;

  T findInDataContext(DataContext context);

  boolean isAcceptableAsNode(Object element);

  String getElementTitle(T element);

  SimpleColoredText getItemName(Object element, DiagramState state);

  Object[] getNodeItems(T parent);

  SimpleColoredText getItemType(Object element);

  Icon getItemIcon(Object element, DiagramState state);

  String getNodeTooltip(T element);

  void setUmlProvider(DiagramProvider<T> provider);
}
