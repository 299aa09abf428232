// Stand-in for the host's tool window: a named window of the IDE frame that is shown or hidden.
package com.intellij.openapi.wm;

public interface ToolWindow {
  String getId();

  boolean isVisible();

  void hide(Runnable runnable);

  default void hide() {
    hide(null);
  }
}
