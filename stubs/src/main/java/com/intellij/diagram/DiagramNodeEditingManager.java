// Stand-in for the host's in-place editing of diagram rows: the row being edited, if any.
package com.intellij.diagram;

public final class DiagramNodeEditingManager {
  private static final DiagramNodeEditingManager INSTANCE = new DiagramNodeEditingManager();
  private volatile Object currentValue;

  public static DiagramNodeEditingManager getInstance() {
    return INSTANCE;
  }

  public Object getCurrentValue() {
    return currentValue;
  }

  public void setCurrentValue(Object value) {
    currentValue = value;
  }
}
