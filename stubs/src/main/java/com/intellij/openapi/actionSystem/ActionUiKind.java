// Stand-in for the host's kind of UI an action is shown in.
package com.intellij.openapi.actionSystem;

public final class ActionUiKind {
  public static final ActionUiKind NONE = new ActionUiKind();
  public static final ActionUiKind POPUP = new ActionUiKind();
  public static final ActionUiKind TOOLBAR = new ActionUiKind();

  private ActionUiKind() {
  }
}
