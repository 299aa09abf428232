// Stand-in for the host's drag source: whether a drag may start and what it carries.
package com.intellij.ide.dnd;

import java.awt.Point;

public interface DnDSource {
  boolean canStartDragging(DnDAction action, Point dragOrigin);

  Object startDragging(DnDAction action, Point dragOrigin);
}
