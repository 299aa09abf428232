// Stand-in for the host's open diagram: the provider's data model of an element, and the graph of its nodes and edges
// that an update with data reload rebuilds.
package com.intellij.diagram;

import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Graph;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.project.Project;

public class DiagramBuilder {
  private final Project project;
  private final DiagramPresentationModel presentationModel = new DiagramPresentationModel(this);
  private final DiagramDataModel<?> dataModel;
  private final Graph graph = new Graph();

  public <T> DiagramBuilder(Project project, DiagramProvider<T> provider, T element) {
    this.project = project;
    dataModel = provider.createDataModel(project, element, null, presentationModel);
    dataModel.builder = this;
  }

  public Project getProject() {
    return project;
  }

  public DiagramDataModel<?> getDataModel() {
    return dataModel;
  }

  public DiagramPresentationModel getPresentationModel() {
    return presentationModel;
  }

  public Graph getGraph() {
    return graph;
  }

  public Object getNodeObject(Node node) {
    return node.getObject();
  }

  public Object getEdgeObject(Edge edge) {
    return edge.getObject();
  }

  public Update queryUpdate() {
    return new Update();
  }

  public final class Update {
    private boolean reload;

    public Update withDataReload() {
      reload = true;
      return this;
    }

    public Update withPresentationUpdate() {
      return this;
    }

    public void run() {
      if (reload) dataModel.refreshDataModel();
      graph.clear();
      dataModel.getNodes().forEach(graph::createNode);
      dataModel.getEdges().forEach(graph::createEdge);
    }
  }
}
