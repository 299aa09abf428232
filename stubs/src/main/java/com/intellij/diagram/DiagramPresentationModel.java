// Stand-in for the host's presentation of an open diagram: its settings and its builder.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;

public class DiagramPresentationModel implements DiagramState {
  private final DiagramBuilder builder;
  private final Settings settings = new Settings();

  public DiagramPresentationModel(DiagramBuilder builder) {
    this.builder = builder;
  }

  public Settings getSettings() {
    return settings;
  }

  public DiagramBuilder getGraphBuilder() {
    return builder;
  }

  public DiagramBuilder getDiagramBuilder() {
    return builder;
  }

  public static class Settings {
    private boolean showEdgeLabels = true;

    public boolean isShowEdgeLabels() {
      return showEdgeLabels;
    }

    public void setShowEdgeLabels(boolean show) {
      showEdgeLabels = show;
    }
  }
}
