// Stand-in for the host's graph edge: the diagram object it shows and whether it is selected.
package com.intellij.openapi.graph.base;

public class Edge {
  private final Object object;
  private boolean selected;

  public Edge(Object object) {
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
