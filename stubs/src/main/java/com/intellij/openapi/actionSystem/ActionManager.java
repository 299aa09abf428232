// Stand-in for the host's action registry: the actions that descriptors declare, by id.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.application.ApplicationManager;

public abstract class ActionManager {
  public static ActionManager getInstance() {
    return ApplicationManager.getApplication().getService(ActionManager.class);
  }

  public abstract AnAction getAction(String actionId);

  public abstract ActionPopupMenu createActionPopupMenu(String place, ActionGroup group);
  /** The id [action] is registered under, if it is registered. */
  public abstract String getId(AnAction action);

  public boolean isGroup(String actionId) {
    return getAction(actionId) instanceof ActionGroup;
  }
}
