// Stand-in for the host's diagram action: the open diagram of an event.
package com.intellij.diagram;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataKey;

public abstract class DiagramAction extends AnAction {
  public static final DataKey<DiagramBuilder> BUILDER = DataKey.create("diagram.builder");

  public static DiagramBuilder getBuilder(AnActionEvent e) {
    return e.getData(BUILDER);
  }
}
