// Stand-in for the host's popup factory (an application service): an action group's popup is a Swing popup menu of its
// actions; chooser popups and balloons come from the implementation.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.JPopupMenu;
import java.awt.KeyboardFocusManager;
import java.awt.Component;

public abstract class JBPopupFactory {

  public enum ActionSelectionAid { NUMBERING, ALPHA_NUMBERING, SPEEDSEARCH, MNEMONICS }

  public static JBPopupFactory getInstance() {
    return com.intellij.openapi.application.ApplicationManager.getApplication().getService(JBPopupFactory.class);
  }

  public abstract <T> IPopupChooserBuilder<T> createPopupChooserBuilder(javax.swing.JList<T> list);

  public abstract Balloon createBalloon(javax.swing.JComponent content);

  public ListPopup createActionGroupPopup(String title, ActionGroup group, DataContext dataContext, ActionSelectionAid aid,
                                          boolean showDisabledActions, String place) {
    JPopupMenu menu = ActionManager.getInstance().createActionPopupMenu(place, group).getComponent();
    return new ListPopup() {
      @Override
      public void show(RelativePoint point) {
        menu.show(point.getComponent(), point.getPoint().x, point.getPoint().y);
      }

      @Override
      public void showInFocusCenter() {
        Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (owner != null) menu.show(owner, owner.getWidth() / 2, owner.getHeight() / 2);
      }
    };
  }

  public interface ListPopup {
    void show(RelativePoint point);

    void showInFocusCenter();
  }
}
