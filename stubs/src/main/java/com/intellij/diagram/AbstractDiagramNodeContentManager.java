// Stand-in for the host's content manager: each category is on as its default says until the user sets it.
package com.intellij.diagram;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDiagramNodeContentManager implements DiagramNodeContentManager {
  private final Map<DiagramCategory, Boolean> enabled = new HashMap<>();

  @Override
  public DiagramCategory[] getEnabledCategories() {
    return java.util.Arrays.stream(getContentCategories())
      .filter(c -> enabled.getOrDefault(c, c.isEnabledByDefault())).toArray(DiagramCategory[]::new);
  }

  @Override
  public void setCategoryEnabled(DiagramCategory category, boolean on) {
    enabled.put(category, on);
  }
}
