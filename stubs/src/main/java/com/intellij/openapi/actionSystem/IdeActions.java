// Stand-in for the host's ids of well-known actions and groups.
package com.intellij.openapi.actionSystem;

public final class IdeActions {
  public static final String ACTION_TOGGLE_LINE_BREAKPOINT = "ToggleLineBreakpoint";
  public static final String GROUP_TOUCHBAR = "TouchBar";
  public static final String ACTION_EXPAND_ALL = "ExpandAll";
  public static final String ACTION_COLLAPSE_ALL = "CollapseAll";

  private IdeActions() {
  }
}
