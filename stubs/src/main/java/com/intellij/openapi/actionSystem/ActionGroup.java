// Stand-in for the host's action group: an action whose children are actions.
package com.intellij.openapi.actionSystem;

public abstract class ActionGroup extends AnAction {
  private boolean popup;

  public abstract AnAction[] getChildren(AnActionEvent e);

  /** Whether the group shows as a submenu rather than inline. */
  public boolean isPopup() {
    return popup;
  }

  public void setPopup(boolean popup) {
    this.popup = popup;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
