// Stand-in for the host's tree node: a value of a project shown in a tree, with children and a presentation.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;

import java.util.Collection;
import java.util.List;

public abstract class AbstractTreeNode<T> {
  private final Project project;
  private final T value;

  protected AbstractTreeNode(Project project, T value) {
    this.project = project;
    this.value = value;
  }

  public Project getProject() {
    return project;
  }

  public T getValue() {
    return value;
  }

  /**
   * Empty by default here; the host's method is abstract.
   */
  public Collection<? extends AbstractTreeNode<?>> getChildren() {
    return List.of();
  }

  protected void update(PresentationData presentation) {
  }

  /** The presentation as the tree shows it. */
  public PresentationData getPresentation() {
    PresentationData presentation = new PresentationData();
    update(presentation);
    return presentation;
  }
}
