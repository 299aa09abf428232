// Stand-in for the host's graph of a diagram: a node or edge for each object of the diagram.
package com.intellij.openapi.graph.base;

import java.util.ArrayList;
import java.util.List;

public class Graph {
  private final List<Node> nodes = new ArrayList<>();
  private final List<Edge> edges = new ArrayList<>();

  public List<Node> getNodes() {
    return nodes;
  }

  public List<Edge> getEdges() {
    return edges;
  }

  public void clear() {
    nodes.clear();
    edges.clear();
  }

  public Node createNode(Object object) {
    Node node = new Node(object);
    nodes.add(node);
    return node;
  }

  public Edge createEdge(Object object) {
    Edge edge = new Edge(object);
    edges.add(edge);
    return edge;
  }
}
