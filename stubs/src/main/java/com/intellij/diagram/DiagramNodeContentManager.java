// Stand-in for the host's categories of a diagram's node rows, and which of them are on.
package com.intellij.diagram;

public interface DiagramNodeContentManager {
  boolean isInCategory(Object nodeElement, Object item, DiagramCategory category, DiagramBuilder builder);

  DiagramCategory[] getContentCategories();

  DiagramCategory[] getEnabledCategories();

  void setCategoryEnabled(DiagramCategory category, boolean enabled);
}
