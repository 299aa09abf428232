// Stand-in for the host's ids of its own actions.
package com.intellij.openapi.actionSystem;

public final class IdeActions {
  public static final String ACTION_EXPAND_ALL = "ExpandAll";
  public static final String ACTION_COLLAPSE_ALL = "CollapseAll";

  private IdeActions() {
  }
}
