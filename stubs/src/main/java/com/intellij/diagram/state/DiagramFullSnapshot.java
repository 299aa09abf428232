// Stand-in for the host's snapshot of a diagram for undo: the names of its nodes.
package com.intellij.diagram.state;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;

import java.util.ArrayList;
import java.util.List;

public final class DiagramFullSnapshot {
  private final List<String> nodeNames;

  private DiagramFullSnapshot(List<String> nodeNames) {
    this.nodeNames = nodeNames;
  }

  public List<String> getNodeNames() {
    return nodeNames;
  }

  public static final class Factory {
    private static final Factory INSTANCE = new Factory();

    public static Factory getInstance() {
      return INSTANCE;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public DiagramFullSnapshot makeSnapshot(DiagramBuilder builder) {
      List<String> names = new ArrayList<>();
      for (Object node : builder.getDataModel().getNodes()) names.add(((com.intellij.diagram.DiagramDataModel)builder.getDataModel()).getNodeName((DiagramNode)node));
      return new DiagramFullSnapshot(names);
    }
  }
}
