// Stand-in for the host's handler of the delete action for a selection.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.DataContext;

public interface DeleteProvider {
  boolean canDeleteElement(DataContext dataContext);

  void deleteElement(DataContext dataContext);

  default ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }
}
