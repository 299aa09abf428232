// Stand-in for the host's rule of which nodes an edge the user draws may start and end at.
package com.intellij.diagram;

public interface DiagramEdgeCreationPolicy<T> {
  boolean acceptSource(DiagramNode<T> source);

  boolean acceptTarget(DiagramNode<T> target);
}
