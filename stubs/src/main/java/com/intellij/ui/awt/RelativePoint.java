// Stand-in for the host's point relative to a component.
package com.intellij.ui.awt;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

public final class RelativePoint {
  private final Component component;
  private final Point point;

  public RelativePoint(MouseEvent event) {
    this.component = event.getComponent();
    this.point = event.getPoint();
  }

  public Component getComponent() {
    return component;
  }

  public Point getPoint() {
    return point;
  }
}
