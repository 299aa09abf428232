// Stand-in for the host's selection in a graph: its selected nodes and edges.
package com.intellij.openapi.graph.services;

import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Graph;
import com.intellij.openapi.graph.base.Node;

import java.util.List;

public final class GraphSelectionService {
  private static final GraphSelectionService INSTANCE = new GraphSelectionService();

  public static GraphSelectionService getInstance() {
    return INSTANCE;
  }

  public List<Node> getSelectedNodes(Graph graph) {
    return graph.getNodes().stream().filter(Node::isSelected).toList();
  }

  public List<Edge> getSelectedEdges(Graph graph) {
    return graph.getEdges().stream().filter(Edge::isSelected).toList();
  }
}
