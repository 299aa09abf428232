// Stand-in for the host's colours of a diagram's edges and node headers.
package com.intellij.diagram;

import java.awt.Color;

public interface DiagramColorManager {
  Color getEdgeColor(DiagramBuilder builder, DiagramEdge edge);

  Color getNodeHeaderBackground(DiagramBuilder builder, DiagramNode node, Object element);
}
