// Stand-in for the host's drop target: whether a drop at a point is possible and what it does.
package com.intellij.ide.dnd;

import java.awt.Point;

public interface DnDTarget {
  boolean update(Object attachedObject, Point point);

  void drop(Object attachedObject, Point point);
}
