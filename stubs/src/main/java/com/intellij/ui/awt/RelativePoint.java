// Stand-in for the host's point relative to a component.
package com.intellij.ui.awt;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

public final class RelativePoint {
  private final Component component;
  private final Point point;

  public RelativePoint(Component component, Point point) {
    this.component = component;
    this.point = point;
  }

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

  public Component getOriginalComponent() {
    return component;
  }

  public Point getOriginalPoint() {
    return point;
  }

  /** The point on the screen; the point in the component while it is not showing. */
  public Point getScreenPoint() {
    Point screen = new Point(point);
    if (component.isShowing()) javax.swing.SwingUtilities.convertPointToScreen(screen, component);
    return screen;
  }
}
