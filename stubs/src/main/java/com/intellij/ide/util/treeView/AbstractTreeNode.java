// Stand-in for the host's tree node: a value of a project shown in a tree.
package com.intellij.ide.util.treeView;

import com.intellij.openapi.project.Project;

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
}
