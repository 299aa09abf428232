// Stand-in for the host's separator between actions of a group: it does nothing when performed.
package com.intellij.openapi.actionSystem;

public final class Separator extends AnAction {
  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
