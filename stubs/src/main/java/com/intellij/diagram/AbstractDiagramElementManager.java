// Stand-in for the host's element manager base: the provider it serves, no rows, and the elements' own icons.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.ui.SimpleColoredText;
import com.intellij.util.xml.ElementPresentationManager;

import javax.swing.Icon;

public abstract class AbstractDiagramElementManager<T> implements DiagramElementManager<T> {
  private DiagramProvider<T> provider;

  @Override
  public void setUmlProvider(DiagramProvider<T> provider) {
    this.provider = provider;
  }

  public DiagramProvider<T> getUmlProvider() {
    return provider;
  }

  @Override
  public Object[] getNodeItems(T parent) {
    return EMPTY_ARRAY;
  }

  @Override
  public SimpleColoredText getItemType(Object element) {
    return null;
  }

  @Override
  public Icon getItemIcon(Object element, DiagramState state) {
    return ElementPresentationManager.getIcon(element);
  }

  @Override
  public String getNodeTooltip(T element) {
    return null;
  }
}
