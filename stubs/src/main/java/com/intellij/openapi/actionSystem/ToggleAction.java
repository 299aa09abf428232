// Stand-in for the host's toggle action: performing it flips its selected state, which update shows.
package com.intellij.openapi.actionSystem;

public abstract class ToggleAction extends AnAction {
  public static final String SELECTED_KEY = "selected";

  public abstract boolean isSelected(AnActionEvent e);

  public abstract void setSelected(AnActionEvent e, boolean state);

  @Override
  public void actionPerformed(AnActionEvent e) {
    setSelected(e, !isSelected(e));
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().putClientProperty(SELECTED_KEY, isSelected(e));
  }
}
