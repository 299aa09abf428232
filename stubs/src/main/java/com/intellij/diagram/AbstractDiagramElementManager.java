// Stand-in for the host's element manager base: the provider it serves and the elements' own icons.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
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
  public Icon getItemIcon(Object element, DiagramState state) {
    return ElementPresentationManager.getIcon(element);
  }
}
