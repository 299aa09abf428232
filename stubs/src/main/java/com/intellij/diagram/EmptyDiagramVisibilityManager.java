// Stand-in for the host's visibility manager of a diagram that shows everything.
package com.intellij.diagram;

public final class EmptyDiagramVisibilityManager implements DiagramVisibilityManager {
  public static final EmptyDiagramVisibilityManager INSTANCE = new EmptyDiagramVisibilityManager();
}
