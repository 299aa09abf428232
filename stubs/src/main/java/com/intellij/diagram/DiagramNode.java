// Stand-in for the host's node of a diagram.
package com.intellij.diagram;

import javax.swing.Icon;

public interface DiagramNode<T> {
  T getIdentifyingElement();

  String getTooltip();

  Icon getIcon();

  DiagramProvider<T> getProvider();
}
