// Stand-in for the host's tracker of where a popup or balloon is shown for a component; Static for a fixed point.
package com.intellij.util.ui;

import com.intellij.ui.awt.RelativePoint;

import java.awt.Component;

public abstract class PositionTracker<T> {
  private final Component component;

  protected PositionTracker(Component component) {
    this.component = component;
  }

  public Component getComponent() {
    return component;
  }

  public abstract RelativePoint recalculateLocation(T target);

  public static final class Static<T> extends PositionTracker<T> {
    private final RelativePoint point;

    public Static(RelativePoint point) {
      super(point.getComponent());
      this.point = point;
    }

    @Override
    public RelativePoint recalculateLocation(T target) {
      return point;
    }
  }
}
