// Stand-in for the host's popups: an action group's popup is a Swing popup menu of its actions.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.JPopupMenu;
import java.awt.KeyboardFocusManager;
import java.awt.Component;

public final class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public enum ActionSelectionAid { NUMBERING, ALPHA_NUMBERING, SPEEDSEARCH, MNEMONICS }

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }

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
