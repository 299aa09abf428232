// Stand-in for the host's extras of a diagram provider: data for actions, edge editing and the file name of a saved diagram.
package com.intellij.diagram.extras;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.actionSystem.DataSink;

import java.util.List;

public class DiagramExtras<T> {
  public void uiDataSnapshot(DataSink sink, List<DiagramNode<T>> nodes, DiagramBuilder builder) {
  }

  public EditEdgeHandler<T> getEditEdgeHandler() {
    return null;
  }

  public String suggestDiagramFileName(T element) {
    return null;
  }
}
