// Stand-in for the host's data model of an open diagram: its nodes and edges, rebuilt on refreshDataModel, and the builder
// that shows it.
package com.intellij.diagram;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;

import java.util.Collection;

public abstract class DiagramDataModel<T> implements Disposable {
  private final Project project;
  private final DiagramProvider<T> provider;
  DiagramBuilder builder;

  protected DiagramDataModel(Project project, DiagramProvider<T> provider) {
    this.project = project;
    this.provider = provider;
  }

  public Project getProject() {
    return project;
  }

  public DiagramProvider<T> getProvider() {
    return provider;
  }

  public DiagramBuilder getBuilder() {
    return builder;
  }

  public DiagramNodeContentManager getNodeContentManager() {
    return provider.getNodeContentManager();
  }

  public abstract Collection<? extends DiagramNode<T>> getNodes();

  public abstract Collection<? extends DiagramEdge<T>> getEdges();

  public abstract String getNodeName(DiagramNode<T> node);

  public DiagramEdge<T> createEdge(DiagramNode<T> from, DiagramNode<T> to) {
    return null;
  }

  public abstract DiagramNode<T> addElement(T element);

  public abstract void refreshDataModel();

  public abstract ModificationTracker getModificationTracker();

  @Override
  public void dispose() {
  }
}
