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
    // The platform builds a list popup with the title, selection aid and data context. This stub
    // ignores those, and the disabled-actions flag, and shows a Swing menu of the group's actions.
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

  public <T> PopupChooserBuilder<T> createPopupChooserBuilder(java.util.List<? extends T> items) {
    return new PopupChooserBuilder<>(items);
  }

  /** A popup that lists items: the chosen one (or the one a test's interceptor selects) goes to the callback; with no display nothing is shown. */
  public static final class PopupChooserBuilder<T> {
    private final javax.swing.JList<T> list;
    private String title;
    private java.util.function.Consumer<? super T> callback = item -> {};

    @SuppressWarnings("unchecked")
    PopupChooserBuilder(java.util.List<? extends T> items) {
      list = new javax.swing.JList<>((T[])items.toArray());
    }

    public PopupChooserBuilder<T> setRenderer(javax.swing.ListCellRenderer<? super T> renderer) {
      list.setCellRenderer(renderer);
      return this;
    }

    public PopupChooserBuilder<T> setSelectionMode(int mode) {
      list.setSelectionMode(mode);
      return this;
    }

    public PopupChooserBuilder<T> setTitle(String title) {
      this.title = title;
      return this;
    }

    public PopupChooserBuilder<T> setItemChosenCallback(java.util.function.Consumer<? super T> callback) {
      this.callback = callback;
      return this;
    }

    public JBPopup createPopup() {
      return editor -> {
        if (com.intellij.ui.UiInterceptors.tryIntercept(list)) {
          // As with the host's popup, showing returns before the choice comes.
          javax.swing.SwingUtilities.invokeLater(() -> { if (list.getSelectedValue() != null) callback.accept(list.getSelectedValue()); });
          return;
        }
        // The platform's popup opens next to the editor and returns at once. Here the editor is
        // ignored, and a modal OK/Cancel dialog is shown instead. With no display, nothing is
        // shown and the callback never runs.
        if (java.awt.GraphicsEnvironment.isHeadless()) return;
        int answer = javax.swing.JOptionPane.showConfirmDialog(null, new javax.swing.JScrollPane(list), title, javax.swing.JOptionPane.OK_CANCEL_OPTION);
        if (answer == javax.swing.JOptionPane.OK_OPTION && list.getSelectedValue() != null) callback.accept(list.getSelectedValue());
      };
    }
  }

  public interface JBPopup {
    void showInBestPositionFor(com.intellij.openapi.editor.Editor editor);
  }
}
