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

  /** A toolbar with a button per action of [group] (as the group is when the toolbar is shown), performing it. */
  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
    javax.swing.JToolBar bar = new javax.swing.JToolBar(horizontal ? javax.swing.SwingConstants.HORIZONTAL : javax.swing.SwingConstants.VERTICAL) {
      @Override
      public void addNotify() {
        super.addNotify();
        removeAll();
        for (AnAction action : group.getChildren(null)) {
          if (action instanceof com.intellij.openapi.actionSystem.Separator) addSeparator();
          else add(new javax.swing.JButton(action.getTemplatePresentation().getText())).addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
              // Performs with no data and no update first, unlike the platform's toolbar, which
              // updates each action.
              action.actionPerformed(new AnActionEvent(DataContext.EMPTY_CONTEXT, new Presentation(), place));
            }
          });
        }
      }
    };
    return () -> bar;
  }

  public boolean isGroup(String actionId) {
    return getAction(actionId) instanceof ActionGroup;
  }
}
