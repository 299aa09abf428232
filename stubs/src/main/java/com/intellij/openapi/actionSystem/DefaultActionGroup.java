// Stand-in for the host's plain action group: an ordered list of child actions.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> children = new ArrayList<>();

  public DefaultActionGroup(AnAction... actions) {
    addAll(actions);
  }

  public DefaultActionGroup(List<? extends AnAction> actions) {
    addAll(actions);
  }

  /** A group shown as [text] with [icon]. */
  public DefaultActionGroup(String text, String description, javax.swing.Icon icon) {
    // The description goes unused in this stub, whereas IntelliJ's action constructors that take
    // one put it on the presentation.
    getTemplatePresentation().setText(text);
    getTemplatePresentation().setIcon(icon);
  }

  public void add(AnAction action) {
    if (action != null) children.add(action);
  }

  public void removeAll() {
    children.clear();
  }

  public void addAction(AnAction action) {
    add(action);
  }

  public void addAll(AnAction... actions) {
    addAll(Arrays.asList(actions));
  }

  public void addAll(Collection<? extends AnAction> actions) {
    for (AnAction action : actions) add(action);
  }

  public void addSeparator() {
    add(Separator.getInstance());
  }

  public AnAction[] getChildActionsOrStubs() {
    return children.toArray(AnAction.EMPTY_ARRAY);
  }

  @Override
  public AnAction[] getChildren(AnActionEvent e) {
    return getChildActionsOrStubs();
  }
}
