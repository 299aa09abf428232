// Stand-in for the host's action group: an action whose children are actions.
package com.intellij.openapi.actionSystem;

public abstract class ActionGroup extends AnAction {
  public abstract AnAction[] getChildren(AnActionEvent e);

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
