// Stand-in for the host's default diagram colours.
package com.intellij.diagram;

import com.intellij.ui.JBColor;

import java.awt.Color;

public class DiagramColorManagerBase implements DiagramColorManager {
  @Override
  public Color getEdgeColor(DiagramBuilder builder, DiagramEdge edge) {
    return JBColor.DARK_GRAY;
  }

  @Override
  public Color getNodeHeaderBackground(DiagramBuilder builder, DiagramNode node, Object element) {
    return JBColor.WHITE;
  }
}
