// Stand-in for the host's edge of a diagram: its ends, its look and its name.
package com.intellij.diagram;

import java.awt.Color;

public interface DiagramEdge<T> {
  DiagramNode<T> getSource();

  DiagramNode<T> getTarget();

  DiagramRelationshipInfo getRelationship();

  String getName();

  Object getSourceAnchor();

  Object getTargetAnchor();

  Color getAnchorColor();
}
