// Stand-in for the host's node base: the provider of its diagram.
package com.intellij.diagram;

public abstract class DiagramNodeBase<T> implements DiagramNode<T> {
  private final DiagramProvider<T> provider;

  protected DiagramNodeBase(DiagramProvider<T> provider) {
    this.provider = provider;
  }

  @Override
  public DiagramProvider<T> getProvider() {
    return provider;
  }
}
