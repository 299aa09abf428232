// Stand-in for the host's selection of diagram nodes: marks the graph node of a diagram node.
package com.intellij.diagram.util;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.graph.base.Node;

public final class DiagramSelectionService {
  private static final DiagramSelectionService INSTANCE = new DiagramSelectionService();

  public static DiagramSelectionService getInstance() {
    return INSTANCE;
  }

  public void setSelected(DiagramBuilder builder, DiagramNode<?> node, boolean selected) {
    for (Node graphNode : builder.getGraph().getNodes()) {
      if (graphNode.getObject().equals(node)) graphNode.setSelected(selected);
    }
  }
}
