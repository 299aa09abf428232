// Stand-in for the host's graph node: the diagram object it shows and whether it is selected.
package com.intellij.openapi.graph.base;

public class Node {
  private final Object object;
  private boolean selected;

  public Node(Object object) {
    this.object = object;
  }

  public Object getObject() {
    return object;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}
