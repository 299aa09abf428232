// Stand-in for the host's popup handler: shows the action group registered under an id as the component's popup menu.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class PopupHandler extends MouseAdapter {
  public static void installPopupMenu(JComponent component, String groupId, String place) {
    component.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        if (!e.isPopupTrigger()) return;
        AnAction group = ActionManager.getInstance().getAction(groupId);
        if (group == null) return;
        JPopupMenu menu = new JPopupMenu(place);
        // One item titled with the id here; the host lists the group's actions.
        menu.add(new JMenuItem(groupId));
        menu.show(component, e.getX(), e.getY());
      }
    });
  }

  /** Shows the actions of [group] in a menu where [component] is clicked for one. */
  public static void installPopupMenu(JComponent component, com.intellij.openapi.actionSystem.ActionGroup group, String place) {
    component.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) ActionManager.getInstance().createActionPopupMenu(place, group).getComponent().show(component, e.getX(), e.getY());
      }
    });
  }
}
